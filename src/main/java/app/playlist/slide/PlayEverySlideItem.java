package app.playlist.slide;

import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.PlayEveryItem;

/**
 * A position where a due play-every item plays before the playlist slide at index. The slide at
 * index follows once no further play-every item is due.
 */
public class PlayEverySlideItem extends SlideItem {
    public final PlayEveryItem playEveryItem;
    private final int everyIndex;
    private PlayEverySlideItem resolvedSlide;
    private SlideItem nextSlide;

    public PlayEverySlideItem(PlayEveryItem playEveryItem, int position, int index, SlideData slideData, int iteration, int direction) {
        this(playEveryItem, 0, position, index, slideData, iteration, direction);
    }

    private PlayEverySlideItem(PlayEveryItem playEveryItem, int everyIndex, int position, int index, SlideData slideData, int iteration, int direction) {
        super(position, index, slideData, iteration, direction);
        this.playEveryItem = playEveryItem;
        this.everyIndex = everyIndex;
        playEveryItem.checkUpdateSubPlaylist(everyIndex);
    }

    @Override
    public SlideData getSlide() {
        return playEveryItem.getEveryData(everyIndex);
    }

    public PlayEverySlideItem getResolvedSlide() {
        return resolvedSlide;
    }

    public PlayEverySlideItem withPlayEvery(PlayEveryItem item) {
        resolvedSlide = new PlayEverySlideItem(item, position + 1, index, slideData, iteration, 1);
        return resolvedSlide;
    }

    /**
     * The next slide of a multi-slide play-every item, or else the playlist slide that waited.
     */
    public SlideItem withoutPlayEvery() {
        if (nextSlide == null) {
            nextSlide = playEveryItem.isCanIncrease(everyIndex)
                    ? new PlayEverySlideItem(playEveryItem, everyIndex + 1, position + 1, index, slideData, iteration, 1)
                    : new SlideItem(position + 1, index, slideData, iteration, 1);
        }
        return nextSlide;
    }
}
