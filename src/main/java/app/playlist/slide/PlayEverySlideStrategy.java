/*
 * Chooses which slide each pager position shows when "play every" items are mixed into the
 * playlist. nextSlide dispatches on the type of the previous SlideItem: single-slide play-every
 * items are resolved or made pending, pending items become SinglePlayEverySlideItem, other items
 * step their index with wrap-around, and with no previous item the ready slide or a first slide is
 * returned. findPlayEveryItem turns the move from prev to curr into a direction and asks
 * playEveryData for an item only on forward moves. Any nonempty list is given a fixed 1000 pages,
 * and the wrap between the last page and page 0 counts as a step.
 */
package app.playlist.slide;

import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.PlayEveryData;
import com.melrizo.player.vo.PlayEveryItem;
import com.melrizo.player.vo.PlayEveryWithSingleItem;

import java.util.List;

public class PlayEverySlideStrategy extends SlideStrategy {
    /**
     * Schedule of play-every items; it is consulted only on forward steps and on the single-slide
     * path.
     */
    private final PlayEveryData playEveryData;

    protected PlayEverySlideStrategy(List<SlideData> slides, boolean shuffle, PlayEveryData playEveryData) {
        super(slides, shuffle);
        this.playEveryData = playEveryData;
    }

    @Override
    public int getSlideCount() {
        // An empty list reports its size as is; any nonempty list gets 1000 pages however many
        // slides it has, and the slide index is carried in SlideItem.index rather than taken as
        // curr % size, except for the first slide.
        int size = slides.size();
        if (size <= 0) return size;
        return 1000;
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
        // The play-every types are tested before the plain prevSlide != null case, which would
        // otherwise take them into advanceSlide.
        if (prevSlide instanceof SinglePlayEverySlideItem)
            return resolveNextPlayEvery(playEveryData, curr, (SinglePlayEverySlideItem) prevSlide);

        if (prevSlide instanceof PlayEverySlideItem)
            return resolvePlayEvery(curr, prev, (PlayEverySlideItem) prevSlide);

        if (prevSlide instanceof PendingPlayEverySlideItem) {
            return convertToPlayEvery(curr, (PendingPlayEverySlideItem) prevSlide);
        }

        if (prevSlide != null) {
            return advanceSlide(curr, prev, prevSlide);
        }

        // Only reached when there is no prevSlide; the ready slide is returned unchanged.
        if (prevReadySlide != null && curr == prev) { // scrolled but no sliding
            return keepSlide(prevReadySlide);
        }

        return firstSlide(curr, accumulatedTime);
    }

    private SlideItem resolveNextPlayEvery(PlayEveryData playEvery, int curr, SinglePlayEverySlideItem playEverySlideWithSingleItem) {
        // A slide resolved on an earlier call is returned as is, so repeated calls for the same
        // step give the same item.
        PlayEverySlideItem preResolved = playEverySlideWithSingleItem.getResolvedSlide();
        if (preResolved != null) return preResolved;
        PlayEveryWithSingleItem playEveryWithSingleItem = playEvery.getNextPlayEveryWithSingleItem(playEverySlideWithSingleItem.getAccumulatedTime());
        PlayEveryItem item = playEveryWithSingleItem.item;
        // The item is shown now only if one exists and its distance has been reached (0 or below);
        // otherwise the slide is wrapped as pending with the lookup, and the next call converts
        // it.
        if (item != null && playEveryWithSingleItem.distance <= 0) {
            return playEverySlideWithSingleItem.withPlayEvery(item);
        }
        return new PendingPlayEverySlideItem(curr, playEverySlideWithSingleItem.slideData, playEveryWithSingleItem);
    }

    private SlideItem resolvePlayEvery(int curr, int prev, PlayEverySlideItem prevPlayEverySlide) {
        PlayEverySlideItem preResolved = prevPlayEverySlide.getResolvedSlide();
        if (preResolved != null) return preResolved;
        // Only a forward step yields an item; a backward or zero step leaves it null, so the slide
        // is rebuilt without play-every.
        PlayEveryItem playEveryItem = findPlayEveryItem(curr, prev, prevPlayEverySlide.getAccumulatedTime()).playEveryItem;
        return playEveryItem != null ? prevPlayEverySlide.withPlayEvery(playEveryItem) : prevPlayEverySlide.withoutPlayEvery();
    }

    private SlideItem advanceSlide(int curr, int prev, SlideItem prevSlide) {
        SlideStep position = findPlayEveryItem(curr, prev, prevSlide.getAccumulatedTime());
        int dir = position.direction;
        PlayEveryItem playEveryItem = position.playEveryItem;
        // With 5 slides, index 4 and dir 1 gives pos 5, which wraps to 0 and raises the iteration
        // by 1; index 0 and dir -1 wraps to 4 and lowers it by 1.
        int pos = prevSlide.index + dir;
        int itr = prevSlide.iteration;
        boolean roll = false;
        if (pos < 0) {
            pos = slides.size() - 1;
            roll = true;
        } else if (pos >= slides.size()) {
            pos = 0;
            roll = true;
        }
        if (roll) {
            itr += dir;
            // Reshuffling happens only on a wrap, so the order holds for a whole pass.
            if (shuffle) {
                SlideUtils.shuffleAvoidingEnds(dir, slides);
            }
        }
        // A forward step that found an item wraps the slide in a PlayEverySlideItem carrying that
        // item with the position and iteration.
        return playEveryItem != null ?
                new PlayEverySlideItem(playEveryItem, curr, pos, slides.get(pos), itr, dir)
                : new SlideItem(curr, pos, slides.get(pos), itr, dir);
    }

    private SlideItem firstSlide(int curr, long accumulatedTime) {
        int size = slides.size();
        // A single slide starts as pending, with the play-every lookup made at time 0, so the next
        // call takes the convertToPlayEvery path.
        if (size == 1) {
            PlayEveryWithSingleItem playEveryWithSingleItem = playEveryData.getNextPlayEveryWithSingleItem(0L);
            return new PendingPlayEverySlideItem(curr, slides.get(0), playEveryWithSingleItem);
        }
        // Iteration and direction start at 0; curr is folded onto the list, e.g. curr 7 with 3
        // slides gives index 1.
        int pos = size == 0 ? 0 : curr % size;
        return new SlideItem(curr, pos, slides.get(pos), 0, 0, accumulatedTime);
    }

    private SlideItem keepSlide(SlideItem prevReadySlide) {
        return prevReadySlide;
    }

    private SlideItem convertToPlayEvery(int curr, PendingPlayEverySlideItem prevPlayEverySlide) {
        PlayEveryWithSingleItem withDistance = prevPlayEverySlide.playEveryWithSingleItem;
        return new SinglePlayEverySlideItem(withDistance.item, curr, prevPlayEverySlide.slideData);
    }

    private PlayEveryItem nextPlayEveryItem(long accumulatedTime) {
        return playEveryData.getNextPlayEvery(accumulatedTime);
    }

    private SlideStep findPlayEveryItem(int curr, int prev, long accumulatedTime) {
        int size = getSlideCount();
        int dir = 0;
        PlayEveryItem playEveryItem = null;
        // With 1000 pages, 999 to 0 is forward and 0 to 999 is backward; a forward wrap looks up
        // the next item from time 0 instead of the accumulated time.
        if (curr == 0 && prev == size - 1) {
            dir = 1;
            playEveryItem = nextPlayEveryItem(0);
        } else if (curr == size - 1 && prev == 0) {
            dir = -1;
        } else {
            int diff = curr - prev;
            if (diff > 0) {
                dir = 1;
                playEveryItem = nextPlayEveryItem(accumulatedTime);
            } else if (diff >= 0) {
                dir = 0;
            } else {
                dir = -1;
            }
        }
        return new SlideStep(dir, playEveryItem);
    }
}
