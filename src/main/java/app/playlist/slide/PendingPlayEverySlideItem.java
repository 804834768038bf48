package app.playlist.slide;

import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.PlayEveryWithSingleItem;

/**
 * The only slide of a one-slide playlist, shown until the nearest play-every item is due.
 */
public class PendingPlayEverySlideItem extends SlideItem {
    public final PlayEveryWithSingleItem playEveryWithSingleItem;

    public PendingPlayEverySlideItem(int position, SlideData slideData, PlayEveryWithSingleItem playEveryWithSingleItem) {
        super(position, 0, slideData, 0, 1);
        this.playEveryWithSingleItem = playEveryWithSingleItem;
    }

    @Override
    public long getStartTime() {
        return playEveryWithSingleItem.item != null && playEveryWithSingleItem.distance > 0
                ? playEveryWithSingleItem.distance : super.getStartTime();
    }
}
