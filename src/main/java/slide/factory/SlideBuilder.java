/*
 * Base type for slide builders: it holds the display data and asset given at construction and
 * declares build, which each subclass implements to produce its slide data.
 */
package slide.factory;

import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

public abstract class SlideBuilder {
    protected final Assets assets;
    protected final DisplayData displayData;

    protected SlideBuilder(DisplayData displayData, Assets assets) {
        this.displayData = displayData;
        this.assets = assets;
    }

    public abstract SlideData build();
}
