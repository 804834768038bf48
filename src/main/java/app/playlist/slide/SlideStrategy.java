package app.playlist.slide;

import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.PlayEveryData;

import java.util.List;

/**
 * Decides which slide each pager position shows.
 */
public abstract class SlideStrategy {
    protected final List<SlideData> slides;
    protected final boolean shuffle;

    protected SlideStrategy(List<SlideData> slides, boolean shuffle) {
        this.slides = slides;
        this.shuffle = shuffle;
    }

    /**
     * Play-every slides interleave with the list when there are any; otherwise it plays in order.
     */
    public static SlideStrategy create(List<SlideData> slides, boolean shuffle, PlayEveryData playEvery) {
        return playEvery != null && !playEvery.itemList.isEmpty()
                ? new PlayEverySlideStrategy(slides, shuffle, playEvery)
                : new SequentialSlideStrategy(slides, shuffle);
    }

    public abstract int getSlideCount();

    public abstract SlideItem nextSlide(int curr, int prev, long accumulatedTime, SlideItem prevSlide, SlideItem prevReadySlide);
}
