package app.playlist.slide;

import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.PlayEveryItem;

/**
 * A play-every item shown in a playlist of one slide.
 */
public class SinglePlayEverySlideItem extends PlayEverySlideItem {
    public SinglePlayEverySlideItem(PlayEveryItem playEveryItem, int position, SlideData slideData) {
        super(playEveryItem, position, 0, slideData, 0, 1);
    }
}
