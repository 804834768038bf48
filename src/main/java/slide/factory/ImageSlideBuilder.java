/*
 * Turns a downloaded image file into image slide data, using the download flow of its file-based
 * parent. The scale is the display data's scale unless the display's playlist has options, in
 * which case the playlist's image scale wins.
 */
package slide.factory;

import io.reactivex.rxjava3.core.SingleEmitter;

import com.melrizo.player.view.slide.data.ImageSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.Options;
import com.melrizo.player.vo.Playlists;

import download.DownloadResult;
import download.TaskListener;

public class ImageSlideBuilder extends FileSlideBuilder {
    protected ImageSlideBuilder(DisplayData displayData, Assets assets, SingleEmitter cache, TaskListener listener) {
        super(displayData, assets, cache, listener);
    }

    @Override
    protected ImageSlideData buildFromFile(DownloadResult file) {
        return new ImageSlideData(displayData, assets, file, getScale());
    }

    private String getScale() {
        String scale = displayData.scale;
        Playlists playlist = displayData.playlist;
        if (playlist != null) {
            Options options = playlist.options;
            // The override is unconditional: a playlist with options replaces the display scale
            // even when its image scale is null or empty.
            if (options != null) {
                scale = options.getScaleImage();
            }
        }
        return scale;
    }
}
