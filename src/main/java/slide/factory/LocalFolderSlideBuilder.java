/*
 * Builds one slide holding the images and videos found directly in the asset's local directory.
 * build checks that the folder exists and queries the media store through two inner finders, each
 * creating local slide data per file. It then merges and sorts the results by title. The finders
 * are inner classes so they can read the builder's display data and assets when choosing a scale.
 * A missing folder or no matches gives an empty list, not null.
 */
package slide.factory;

import android.text.TextUtils;

import com.melrizo.player.App;
import com.melrizo.player.view.main.Rotation;
import com.melrizo.player.view.slide.data.LocalFolderData;
import com.melrizo.player.view.slide.data.LocalImageSlideData;
import com.melrizo.player.view.slide.data.LocalVideoSlideData;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.Options;
import com.melrizo.player.vo.Playlists;

import app.device.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class LocalFolderSlideBuilder extends SlideBuilder {
    protected LocalFolderSlideBuilder(DisplayData displayData, Assets assets) {
        super(displayData, assets);
    }

    @Override
    public LocalFolderData build() {
        String folder = assets.directory;
        // assets.directory must be non-null here, since File rejects a null path; SlideFactory
        // only chooses this builder when the directory is non-empty.
        File folderFile = new File(folder);
        ArrayList<SlideData> mediaList = new ArrayList<>();
        if (folderFile.exists() && folderFile.isDirectory()) {
            App app = App.getInstance();
            // Images are added before videos. Collections.sort is stable, so slides whose titles
            // compare as equal keep this image-then-video order after sorting.
            mediaList.addAll(new LocalFolderImageFinder(folder).findImages(app));
            mediaList.addAll(new LocalFolderVideoFinder(folder).findVideos(app));

            if (!mediaList.isEmpty()) {
                Collections.sort(mediaList, LocalFolderSlideBuilder::compareByName);
            }
        }
        return new LocalFolderData(displayData, assets, mediaList);
    }

    /**
     * Titles use String.compareTo, which is case-sensitive: "Zoo" sorts before "apple" because
     * uppercase letters have lower code units. A null title on either side returns 0.
     */
    private static int compareByName(SlideData o1, SlideData o2) {
        String f1 = o1.getTitle();
        String f2 = o2.getTitle();
        if (f1 != null && f2 != null) {
            return f1.compareTo(f2);
        }
        return 0;
    }

    private class LocalFolderImageFinder extends LocalMediaFinder.LocalImageFinder {
        protected LocalFolderImageFinder(String folder) {
            super(folder);
        }

        @Override
        protected SlideData createImageSlide(File file) {
            return new LocalImageSlideData(displayData, assets, file, getScale());
        }

        /**
         * Precedence, lowest to highest: the display scale, then the asset's own non-empty image
         * scale, then the playlist's image scale whenever the playlist has options, even if that
         * value is empty.
         */
        private String getScale() {
            String scale = displayData.scale;
            if (assets.options != null && !TextUtils.isEmpty(assets.options.scaleImage)) {
                scale = assets.options.scaleImage;
            }
            Playlists playlist = displayData.playlist;
            if (playlist != null) {
                Options options = playlist.options;
                if (options != null) {
                    scale = options.getScaleImage();
                }
            }
            return scale;
        }
    }


    private class LocalFolderVideoFinder extends LocalMediaFinder.LocalVideoFinder {
        protected LocalFolderVideoFinder(String folder) {
            super(folder);
        }

        @Override
        protected SlideData createVideoSlide(File file, long duration) {
            // autoScale is true only when the video-type preference is on and the rotation is
            // unset or equals the landscape value; with any other rotation it is false.
            AppPreferences mPreferences = App.getInstance().preferences;
            String rotation = mPreferences.getRotation();
            boolean autoScale = mPreferences.isVideoType() && (TextUtils.isEmpty(rotation) || Rotation.LANDSCAPE.value.equals(rotation));
            return new LocalVideoSlideData(displayData, assets, file, getScale(), duration, autoScale);
        }

        /**
         * Same precedence as the image finder's getScale, but using the video scale fields.
         */
        private String getScale() {
            String scale = displayData.scale;
            if (assets.options != null && !TextUtils.isEmpty(assets.options.scaleVideo)) {
                scale = assets.options.scaleVideo;
            }
            Playlists playlist = displayData.playlist;
            if (playlist != null) {
                Options options = playlist.options;
                if (options != null) {
                    scale = options.getScaleVideo();
                }
            }

            return scale;
        }
    }
}
