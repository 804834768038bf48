/*
 * Turns a downloaded video file into video slide data, reusing the file download of its parent. It
 * adds a scale, taken from the display data unless the playlist has options. It also adds an
 * autoScale flag read from app preferences.
 */
package slide.factory;

import io.reactivex.rxjava3.core.SingleEmitter;

import android.text.TextUtils;

import com.melrizo.player.App;
import com.melrizo.player.view.main.Rotation;
import com.melrizo.player.view.slide.data.VideoSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.Options;
import com.melrizo.player.vo.Playlists;

import app.device.AppPreferences;
import download.DownloadResult;
import download.TaskListener;

public class VideoSlideBuilder extends FileSlideBuilder {
    protected VideoSlideBuilder(DisplayData displayData, Assets assets, SingleEmitter cache, TaskListener listener) {
        super(displayData, assets, cache, listener);
    }

    @Override
    protected VideoSlideData buildFromFile(DownloadResult file) {
        AppPreferences mPreferences = App.getInstance().preferences;
        String rotation = mPreferences.getRotation();
        // autoScale requires the video-type preference. With it on, an empty rotation or the
        // landscape value gives true, and any other rotation gives false.
        boolean autoScale = mPreferences.isVideoType() && (TextUtils.isEmpty(rotation) || Rotation.LANDSCAPE.value.equals(rotation));
        return new VideoSlideData(displayData, assets, file, getScale(), autoScale);
    }

    private String getScale() {
        String scale = displayData.scale;
        Playlists playlist = displayData.playlist;
        if (playlist != null) {
            Options options = playlist.options;
            // With playlist options present, their video scale replaces the display scale even
            // when it is null.
            if (options != null) {
                scale = options.getScaleVideo();
            }
        }

        return scale;
    }
}
