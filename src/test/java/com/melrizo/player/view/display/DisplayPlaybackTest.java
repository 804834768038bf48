/*
 * Plays playlists of five-second images in a DisplayFragment and moves the looper and the Rx test
 * clock forward together to check which slide is current. Each test builds its DisplayData with
 * the base class's helpers and adjusts options or device data before showing it. It then reads the
 * current slide by the name the fragment reports. The tests cover the download status, resume,
 * shuffle, play-every, a disk filled by a large file, remote keys, taps, and the status overlay
 * before any bytes arrive.
 */
package com.melrizo.player.view.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.melrizo.player.R;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.Options;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.melrizo.player.App;

/**
 * The zone player: download with the status overlay, order and timing, resume, shuffle
 * with play-every, the download error of a full disk, and the remote keys and taps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class DisplayPlaybackTest extends DisplayTestBase {

    @Test
    public void downloadsThenPlaysEachSlideForItsDurationAndWraps() {
        DisplayFragment display = show(playlist(new Options(), image("a"), image("b"), image("c")));

        // show has already waited for the status overlay to hide, yet its text still reads the
        // finished message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.download_finished),
                text(display, R.id.statusText));
        assertFalse(shown(display.getView().findViewById(R.id.statusText)));
        assertEquals("a", slideName(display));
        // At 4.9 s the five-second slide is still up; the next 100 ms reaches 5 s and moves on to
        // b.
        advance(4_900);
        assertEquals("a", slideName(display));
        advance(100);
        assertEquals("b", slideName(display));
        advance(5_000);
        assertEquals("c", slideName(display));
        // After c the plan wraps back to the first slide.
        advance(5_000);
        assertEquals("a", slideName(display));
    }

    @Test
    public void resumeOnNextPlayStartsWhereThePlaylistStopped() {
        Options options = new Options();
        options.resumeOnNextPlay = true;
        DisplayData data = playlist(options, image("a"), image("b"), image("c"));
        DisplayFragment first = show(data);
        advance(5_000);
        assertEquals("b", slideName(first));

        // The same data object is shown again, and with resumeOnNextPlay the new fragment starts
        // at b, where the first one stopped.
        DisplayFragment again = show(data);

        assertEquals("b", slideName(again));
    }

    @Test
    public void shufflePlaysEachSlideOncePerPassWithoutThePlayEverySlide() {
        Options options = new Options();
        options.shuffle = true;
        Assets every = image("every");
        // playEvery on the fourth asset keeps it out of the shuffled pass.
        every.playEvery = 10;
        DisplayFragment display = show(playlist(options, image("a"), image("b"), image("c"), every));

        Set<String> pass = new HashSet<>();
        // Three five-second steps sample three slides; the set must be exactly a, b and c, so
        // there is no repeat and no play-every slide.
        for (int i = 0; i < 3; i++) {
            pass.add(slideName(display));
            advance(5_000);
        }

        assertEquals(Set.of("a", "b", "c"), pass);
    }

    @Test
    public void aLoneSlideHoldsUntilItsPlayEverySlideIsDue() {
        Assets every = image("every");
        every.playEvery = 1;
        DisplayFragment display = show(playlist(new Options(), image("a"), every));

        // At 5 s, a holds instead of moving on; 60 s in total brings on the play-every slide.
        advance(5_000);
        assertEquals("a", slideName(display));
        advance(55_000);
        assertEquals("every", slideName(display));
    }

    @Test
    public void fullDiskTakesTheErrorPath() throws Exception {
        // Each storage directory gets a 600 MiB (629,145,600 bytes) file under proof_play before
        // the new asset is fetched.
        for (File dir : App.getInstance().storageDirectories.getDirectories()) {
            File kept = new File(dir, "proof_play");
            kept.mkdirs();
            try (RandomAccessFile big = new RandomAccessFile(new File(kept, "big"), "rw")) {
                big.setLength(600L * 1024 * 1024);
            }
        }
        // The asset is a pdf, so the failure shows up as the pdf-missing text in the slide's
        // message.
        DisplayFragment display = show(playlist(new Options(), asset("new", "file", "image", "sample.pdf", 5)));

        assertTrue(text(currentSlide(display), R.id.messageText)
                .contains(RuntimeEnvironment.getApplication().getString(R.string.pdfFileMissing)));
    }

    @Test
    public void remoteKeysPauseSkipAndTheHoldTimesOut() {
        DisplayData data = playlist(new Options(), image("a"), image("b"), image("c"));
        // The nav bar setting makes the secondary container show while paused, and playbackTimeout
        // 10 is the hold that the advances below measure.
        data.deviceData.playbackControlNavBar = true;
        data.deviceData.playbackTimeout = 10;
        DisplayFragment display = show(data);

        // The play/pause key is consumed and pauses playback: 8 s later, past a's five seconds, a
        // is still shown.
        assertTrue(display.handleKeyCode(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        advance(8_000);
        assertEquals("a", slideName(display));
        assertTrue(shown(display.getView().findViewById(R.id.secondaryContainer)));

        // Right and left step to b and back to a at once, with no clock movement.
        display.handleKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("b", slideName(display));
        display.handleKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("a", slideName(display));

        // Ten seconds with no key ends the hold and hides the controls, then a's five seconds run
        // again and b follows.
        advance(10_000);
        assertFalse(shown(display.getView().findViewById(R.id.secondaryContainer)));
        advance(5_000);
        assertEquals("b", slideName(display));
    }

    @Test
    public void tapPausesAndShowsTheNavBar() {
        DisplayData data = playlist(new Options(), image("a"), image("b"));
        data.deviceData.playbackControlNavBar = true;
        DisplayFragment display = show(data);
        View pager = display.getView().findViewById(R.id.slideContainer);

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        advance(1_000);

        assertTrue(shown(display.getView().findViewById(R.id.secondaryContainer)));
        // Ten seconds on, a is still shown, so the tap paused playback.
        advance(10_000);
        assertEquals("a", slideName(display));
    }

    @Test
    public void downloadStatusWaitsUntilTheFirstBytesArrive() throws Exception {
        try (ServerSocket host = silentFileHost()) {
            // open, not show, because show would wait for the status overlay to hide, and it never
            // hides here.
            DisplayFragment display = open(playlist(new Options(), image("a")));
            // accept blocks until the app's download connects, for up to the 20 s socket timeout.
            try (Socket request = host.accept()) {
                idle();
                assertTrue(shown(display.getView().findViewById(R.id.statusText)));
                assertEquals(RuntimeEnvironment.getApplication().getString(R.string.download_waiting),
                        text(display, R.id.statusText));
            }
        }
    }

    /**
     * Points file downloads at a host that takes the request and never answers, so the download
     * stays at its start.
     */
    private static ServerSocket silentFileHost() throws IOException {
        // Port 0 picks a free port; the socket has a backlog of 50 and is bound to loopback only.
        ServerSocket host = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        host.setSoTimeout(20_000);
        DeviceConfig config = new DeviceConfig();
        // Only fileCdnURL is set on the config applied here.
        config.fileCdnURL = "http://127.0.0.1:" + host.getLocalPort();
        App.getInstance().serverDomainManager.applyConfig(config);
        return host;
    }
}
