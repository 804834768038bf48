/*
 * Creates RTSP stream slide data for a web asset, with no download step. The only value it
 * computes is autoScale. It is true when the video-type preference is enabled and the stored
 * rotation is empty or landscape.
 */
package slide.factory;

import android.text.TextUtils;

import com.melrizo.player.App;
import com.melrizo.player.view.main.Rotation;
import com.melrizo.player.view.slide.data.RtspStreamSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import app.device.AppPreferences;

public class RtspSlideBuilder extends SlideBuilder {
    protected RtspSlideBuilder(DisplayData displayData, Assets assets) {
        super(displayData, assets);
    }

    @Override
    public RtspStreamSlideData build() {
        AppPreferences mPreferences = App.getInstance().preferences;
        String rotation = mPreferences.getRotation();
        // For example, with video type on and an empty rotation autoScale is true, while any
        // non-landscape rotation makes it false.
        boolean autoScale = mPreferences.isVideoType() && (TextUtils.isEmpty(rotation) || Rotation.LANDSCAPE.value.equals(rotation));
        return new RtspStreamSlideData(displayData, assets, autoScale);
    }
}
