/*
 * Maps pager positions to slides in plain order. The pager gets a page count that is a whole
 * number of passes over the list, at least 1000 pages for 2 to 999 slides, so curr % size is the
 * slide and curr / size the iteration. Direction comes from comparing curr with prev, treating the
 * wrap between the last page and page 0 as one step, and a shuffle happens as each new pass
 * begins.
 */
package app.playlist.slide;

import com.melrizo.player.view.slide.data.SlideData;

import java.util.List;

public class SequentialSlideStrategy extends SlideStrategy {
    protected SequentialSlideStrategy(List<SlideData> slides, boolean shuffle) {
        super(slides, shuffle);
    }

    @Override
    public int getSlideCount() {
        int size = slides.size();
        // Fewer than 2 or at least 1000 slides use the list size; e.g. 3 slides: 1000 / 3 is 333
        // with remainder 1, so loop becomes 334 and the count 1002.
        if (size < 2 || size >= 1000) return size;
        int loop = 1000 / size;
        int mod = 1000 % size;
        if (mod > 0) loop++;
        return size * loop;
    }

    /**
     * @param curr               current slide position
     * @param prev               previous slide position
     */
    @Override
    public SlideItem nextSlide(int curr, int prev,
                                     long accumulatedTime,
                                     SlideItem prevSlide,
                                     SlideItem prevReadySlide) {
        int size = slides.size();
        int lastPos = size - 1;
        int pos = size == 0 ? 0 : curr % size;
        int iter = size == 0 ? 0 : curr / size;
        int direction = computeDirection(curr, prev, prevSlide);
        // Forward onto index 0 or backward onto the last index starts a new pass, so the list is
        // reshuffled there.
        if (((pos == 0 && direction == 1) || (pos == lastPos && direction == -1)) && shuffle) {
            SlideUtils.shuffleAvoidingEnds(direction, slides);
        }
        SlideData next = slides.get(pos);
        return new SlideItem(curr, pos, next, iter, direction, accumulatedTime);
    }

    private int computeDirection(int curr, int prev, SlideItem prevSlide) {
        int size = getSlideCount();
        // 0 without a previous slide, otherwise 1 (forward) or -1 (backward)
        boolean forward = prevSlide != null &&
                ((curr == 0 && prev == size - 1) || (!(curr == size - 1 && prev == 0) && curr > prev));
        return (prevSlide != null) ? (forward ? 1 : -1) : 0;
    }
}
