/*
 * Wraps a YouTube web asset in YouTube slide data with the display data, computing nothing and
 * running no download.
 */
package slide.factory;

import com.melrizo.player.view.slide.data.YoutubeWebSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

public class YoutubeSlideBuilder extends SlideBuilder {
    protected YoutubeSlideBuilder(DisplayData displayData, Assets assets) {
        super(displayData, assets);
    }

    @Override
    public YoutubeWebSlideData build() {
        return new YoutubeWebSlideData(displayData, assets);
    }
}
