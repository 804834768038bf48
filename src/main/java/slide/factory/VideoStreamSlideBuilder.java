/*
 * Creates video stream slide data for a web asset without downloading anything. The only value it
 * computes is autoScale, read from app preferences.
 */
package slide.factory;

import android.text.TextUtils;

import com.melrizo.player.App;
import com.melrizo.player.view.main.Rotation;
import com.melrizo.player.view.slide.data.VideoStreamSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import app.device.AppPreferences;

public class VideoStreamSlideBuilder extends SlideBuilder {
    protected VideoStreamSlideBuilder(DisplayData displayData, Assets assets) {
        super(displayData, assets);
    }

    @Override
    public VideoStreamSlideData build() {
        AppPreferences mPreferences = App.getInstance().preferences;
        String rotation = mPreferences.getRotation();
        // True only when video type is enabled and the rotation is empty or landscape; every other
        // combination of these preferences gives false.
        boolean autoScale = mPreferences.isVideoType() && (TextUtils.isEmpty(rotation) || Rotation.LANDSCAPE.value.equals(rotation));
        return new VideoStreamSlideData(displayData, assets, autoScale);
    }
}
