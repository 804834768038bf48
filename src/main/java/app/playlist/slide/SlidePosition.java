package app.playlist.slide;

import com.melrizo.player.view.slide.data.SlideData;

/**
 * A slide index in the playing list and the offset within that slide where playback starts.
 */
public class SlidePosition {
    public final int index;
    public final long offset;
    public final SlideData slide;

    public SlidePosition(int index, long offset, SlideData slide) {
        this.index = index;
        this.offset = offset;
        this.slide = slide;
    }

    public long getRemainingTime() {
        return slide != null ? slide.getPlayDuration() - offset : 0L;
    }

    public void prepare() {
        if (slide != null) {
            slide.resumePosition = offset;
        }
    }
}
