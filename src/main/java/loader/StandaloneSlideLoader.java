/*
 * Builds a slide list for playback without a server. The scan runs when the Single is subscribed:
 * it finds the removable storage roots and turns each image or video file in the card's directory
 * into a slide. Each failure case becomes an error value inside the result rather than an error
 * signal.
 */
package loader;

import android.content.Context;

import com.melrizo.player.App;
import com.melrizo.player.util.ByteFormatUtil;
import com.melrizo.player.view.displaystandalone.DisplayStandaloneSlideData;
import com.melrizo.player.view.slide.data.StandaloneImageSlideData;
import com.melrizo.player.view.slide.data.StandaloneVideoSlideData;
import com.melrizo.player.vo.DeviceData;
import com.melrizo.player.vo.DisplayData;

import io.reactivex.rxjava3.core.Single;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the images and videos at the top of the one removable storage card, in name order.
 */
public class StandaloneSlideLoader {
    /**
     * Display time passed to every image slide; video slides are built without one.
     */
    private static final long IMAGE_DURATION = 10000L;

    public Single<DisplayStandaloneSlideData> load() {
        return Single.fromCallable(this::scan);
    }

    private DisplayStandaloneSlideData scan() {
        Context context = App.getInstance().getApplicationContext();
        List<File> cards = ByteFormatUtil.getStorageRoots(context, true);
        if (cards.isEmpty()) {
            return DisplayStandaloneSlideData.ofError(new DisplayStandaloneSlideData.NoSDCard());
        }
        if (cards.size() > 1) {
            return DisplayStandaloneSlideData.ofError(new DisplayStandaloneSlideData.MultipleSDCard());
        }
        File[] files = ByteFormatUtil.resolveDir(cards.get(0)).listFiles();
        List slides = new ArrayList();
        DisplayData displayData = new DisplayData();
        displayData.deviceData = DeviceData.fromLocal();
        if (files != null) {
            // Files sort by abstract pathname, and all of them share one directory, so this gives
            // name order (case-sensitive on Unix-like systems).
            Arrays.sort(files);
            for (File file : files) {
                // The type is guessed from the file name's extension alone. A name with no known
                // extension gives null and is skipped, along with directories and hidden files.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                if (!file.isFile() || file.isHidden() || type == null) {
                    continue;
                }
                if (type.startsWith("image/")) {
                    slides.add(new StandaloneImageSlideData(displayData, file, null, IMAGE_DURATION, 0L));
                } else if (type.startsWith("video/")) {
                    slides.add(new StandaloneVideoSlideData(displayData, file, null, true, 0L));
                }
            }
        }
        if (slides.isEmpty()) {
            return DisplayStandaloneSlideData.ofError(new DisplayStandaloneSlideData.FileNotFound());
        }
        return DisplayStandaloneSlideData.ofList(slides);
    }
}
