/*
 * Builds a slide for a Vimeo link. It asks VimeoUrlParser for a direct URL and, if one comes back,
 * makes Vimeo slide data with the autoScale flag. Otherwise it builds an embed page address from
 * the parser's video id and shows it in a native web slide.
 */
package slide.factory;

import android.text.TextUtils;

import com.melrizo.player.App;
import com.melrizo.player.view.main.Rotation;
import com.melrizo.player.view.slide.data.NativeWebSlideData;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.view.slide.data.VimeoSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import app.device.AppPreferences;
import vimeo.VimeoUrlParser;

public class VimeoSlideBuilder extends SlideBuilder {
    protected VimeoSlideBuilder(DisplayData displayData, Assets assets) {
        super(displayData, assets);
    }

    @Override
    public SlideData build() {
        AppPreferences mPreferences = App.getInstance().preferences;
        String rotation = mPreferences.getRotation();
        boolean autoScale = mPreferences.isVideoType() && (TextUtils.isEmpty(rotation) || Rotation.LANDSCAPE.value.equals(rotation));
        VimeoUrlParser parser = new VimeoUrlParser(assets.webLink);
        String vimeoUrl = parser.parse();
        // autoScale is used only in this direct-URL case; the embed fallback below ignores it.
        if (!TextUtils.isEmpty(vimeoUrl)) {
            return new VimeoSlideData(displayData, assets, autoScale, vimeoUrl);
        }

        // otherwise fall back to the embedded player page
        String queries = "?title=0&byline=0&portrait=0&loop=1&autoplay=1";
        String url;
        // Links containing "/event/" get the event embed form, and all other links get the player
        // video form. Both forms append the same query string.
        if (assets.webLink.contains("/event/")) {
            url = "https://vimeo.com/event/" + parser.videoId + "/embed" + queries;
        } else {
            url = "https://player.vimeo.com/video/" + parser.videoId + queries;
        }

        return new NativeWebSlideData(displayData, assets, url);
    }
}
