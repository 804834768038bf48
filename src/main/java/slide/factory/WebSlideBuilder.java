/*
 * Creates the slide for a generic web asset, choosing between two web view kinds from the render
 * engine AppUtils reports for the asset. The decrypted script and two-factor secret from the
 * parent's build are passed unchanged to either kind.
 */
package slide.factory;

import com.melrizo.player.util.AppUtils;
import com.melrizo.player.view.slide.data.AdvancedWebSlideData;
import com.melrizo.player.view.slide.data.NativeWebSlideData;
import com.melrizo.player.view.slide.data.WebSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

public class WebSlideBuilder extends BaseWebSlideBuilder {
    protected WebSlideBuilder(DisplayData displayData, Assets assets) {
        super(displayData, assets);
    }

    @Override
    protected WebSlideData buildWeb(String js, String twoFA) {
        String renderEngine = AppUtils.getRenderEngine(assets);
        // Only the exact string "AdvancedWebview" selects the advanced view; any other value,
        // including null, gives the native one.
        boolean isAdvancedWebView = "AdvancedWebview".equals(renderEngine);
        return isAdvancedWebView ? new AdvancedWebSlideData(displayData, assets, js, twoFA)
                : new NativeWebSlideData(displayData, assets, js, twoFA);
    }
}
