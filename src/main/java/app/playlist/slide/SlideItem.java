package app.playlist.slide;

import com.melrizo.player.view.slide.data.SlideData;

/**
 * What one pager position shows: the slide at index of the playlist, in the given pass
 * (iteration) over it, reached moving in direction (1, -1 or 0). accumulatedTime is the playing
 * time before this position.
 */
public class SlideItem {
    public final int position;
    public final int index;
    public final SlideData slideData;
    public final int iteration;
    public final int direction;
    protected long accumulatedTime;

    public SlideItem(int position, int index, SlideData slideData, int iteration, int direction) {
        this(position, index, slideData, iteration, direction, 0L);
    }

    public SlideItem(int position, int index, SlideData slideData, int iteration, int direction, long accumulatedTime) {
        this.position = position;
        this.index = index;
        this.slideData = slideData;
        this.iteration = iteration;
        this.direction = direction;
        this.accumulatedTime = accumulatedTime;
    }

    public SlideData getSlide() {
        return slideData;
    }

    /**
     * The time this position plays, in ms.
     */
    public long getStartTime() {
        SlideData slide = getSlide();
        return slide != null ? slide.getPlayDuration() : 0L;
    }

    public long getAccumulatedTime() {
        return accumulatedTime;
    }

    public void setAccumulatedTime(long accumulatedTime) {
        this.accumulatedTime = accumulatedTime;
    }
}
