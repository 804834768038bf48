/*
 * Logs a warning when Bitmap frames (format -1) arrive often enough to look like a camera stream.
 * recentFrameTimes is a sliding window of the last five Bitmap frame times from elapsedRealtime,
 * and lastWarningTime limits the log rate, with -1 meaning no warning yet. Other formats return
 * before touching either field.
 */
package app.vision.frame;

import android.os.SystemClock;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.GmsLogger;
import com.google.mlkit.vision.common.InputImage;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class StreamingFormatChecker {
    private static final int FRAME_THRESHOLD = 5;
    private static final GmsLogger LOGGER = new GmsLogger("StreamingFormatChecker", "");
    private final LinkedList recentFrameTimes = new LinkedList();
    private long lastWarningTime = -1L;

    // Warns, at most once every 5 seconds, when 5 bitmap frames arrive within 5 seconds.
    public void checkFrame(InputImage frameData) {
        long lastWarningTime;
        if (frameData.getFormat() != -1) {
            return;
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        this.recentFrameTimes.add(Long.valueOf(elapsedRealtime));
        // The window keeps at most five times, dropping the oldest.
        if (this.recentFrameTimes.size() > FRAME_THRESHOLD) {
            this.recentFrameTimes.removeFirst();
        }
        // With frames at 0, 1000, 2000, 3000 and 4000 ms the fifth arrives 4000 ms after the
        // first, so a warning is logged and lastWarningTime becomes 4000; a frame at 4500 then
        // stays silent because only 500 ms passed since that warning.
        if (this.recentFrameTimes.size() == FRAME_THRESHOLD && elapsedRealtime - ((Long) Preconditions.checkNotNull((Long) this.recentFrameTimes.peekFirst())).longValue() < 5000) {
            lastWarningTime = this.lastWarningTime;
            if (lastWarningTime == -1 || elapsedRealtime - lastWarningTime >= TimeUnit.SECONDS.toMillis(5L)) {
                this.lastWarningTime = elapsedRealtime;
                LOGGER.w("StreamingFormatChecker", "ML Kit has detected that you seem to pass camera frames to the detector as a Bitmap object. This is inefficient. Please use YUV_420_888 format for camera2 API or NV21 format for (legacy) camera API and directly pass down the byte array to ML Kit.");
            }
        }
    }
}
