package playback;

import android.util.SparseArray;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melrizo.player.data.SlidePlaylist;
import com.melrizo.player.view.display.DisplayViewPager;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.view.slide.data.SubPlaylistSlideData;
import com.melrizo.player.vo.PlayEveryData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.playlist.slide.PlaybackState;
import app.playlist.slide.SlideItem;
import app.playlist.slide.SlideStrategy;
import app.playlist.slide.SlideUtils;
import app.slide.BaseSlideFragment;
import app.slide.WebSlideFragment;

/**
 * Pages of one zone: the strategy decides which slide each pager position shows, positions are
 * resolved one step at a time from a neighbour, and each gets its slide fragment. Only the
 * current page is resumed.
 */
public class SlideAdapter extends FragmentStatePagerAdapter {
    private final DisplayViewPager pager;
    private final SparseArray<SlideItem> items = new SparseArray<>();
    private List<SlideData> slides = Collections.emptyList();
    private Map subPlaylists;
    private SlideStrategy strategy;
    private List pendingSlides;
    private Fragment currentFragment;

    public SlideAdapter(FragmentManager fragmentManager, DisplayViewPager pager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pager = pager;
    }

    /**
     * Plays shuffled when given, else data; the pager then starts at position index.
     */
    public void load(List data, List shuffled, Map schedules, int index, long delay,
                     PlayEveryData playEvery, List pending) {
        slides = shuffled != null ? shuffled : data;
        subPlaylists = schedules;
        pendingSlides = pending;
        strategy = SlideStrategy.create(slides, shuffled != null, playEvery);
        items.clear();
        currentFragment = null;
        notifyDataSetChanged();
    }

    public void updateItems(List slides) {
        pendingSlides = slides;
    }

    @Override
    public int getCount() {
        return slides.isEmpty() ? 0 : strategy.getSlideCount();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public SlideItem getSlideItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        SlideItem item = items.get(position);
        if (item == null) {
            // resolved from the neighbour already known, past the end around to the start
            int count = getCount();
            int before = (position - 1 + count) % count;
            int after = (position + 1) % count;
            int prev = items.get(before) != null ? before : items.get(after) != null ? after : position;
            SlideItem prevItem = prev != position ? items.get(prev) : null;
            long accumulated = prevItem != null ? prevItem.getAccumulatedTime() : 0L;
            item = strategy.nextSlide(position, prev, accumulated, prevItem, null);
            item.setAccumulatedTime(item.getStartTime());
            items.put(position, item);
        }
        return item;
    }

    public SlideData getSlideData(int position) {
        SlideItem item = getSlideItem(position);
        return item != null ? item.getSlide() : null;
    }

    public SlideItem getCurrentItem() {
        return getSlideItem(pager.getCurrentItem());
    }

    @Override
    public Fragment getItem(int position) {
        SlideItem item = getSlideItem(position);
        SlideData slide = item.getSlide();
        if (slide instanceof SubPlaylistSlideData && subPlaylists != null) {
            SubPlaylistSlideData subSlide = (SubPlaylistSlideData) slide;
            SlidePlaylist playlist = (SlidePlaylist) subPlaylists.get(subSlide.slideKey);
            SlideData next = playlist != null ? playlist.getSlideAt(item.iteration, subSlide.slideIndex) : null;
            if (next != null) {
                subSlide.wrap(next);
            }
        }
        return SlideUtils.createFragment(position, item.index, slide);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
    }

    /**
     * The neighbour in direction dir; past the last position playback wraps to position 0 at
     * once, and the positions are then resolved anew. Null with a single position.
     */
    public SlidePage getAdjacentPage(int dir) {
        int count = getCount();
        if (count <= 1) {
            return null;
        }
        int position = pager.getCurrentItem() + dir;
        if (position >= 0 && position < count) {
            return new SlidePage(position, false);
        }
        SlideItem currentItem = items.get(pager.getCurrentItem());
        items.clear();
        if (currentItem != null) {
            items.put(pager.getCurrentItem(), currentItem);
        }
        return new SlidePage(position < 0 ? count - 1 : 0, true);
    }

    public SlidePage getPageAt(int index) {
        return index >= 0 && index < getCount() ? new SlidePage(index, false) : null;
    }

    public List getItems() {
        return slides;
    }

    public List getSlideList() {
        return pendingSlides != null ? pendingSlides : new ArrayList<>(slides);
    }

    /**
     * Whether the current slide plays a video; null before any page is shown.
     */
    public Boolean getVideoFlag() {
        return currentFragment instanceof PlaybackState
                ? ((PlaybackState) currentFragment).isPlaybackStarted() : null;
    }

    /**
     * Whether the current item keeps a start time of its own rather than its slide's duration: the
     * lone slide of a play-every playlist waits until the play-every item is due.
     */
    public boolean hasResumePoint() {
        SlideItem item = getCurrentItem();
        return item != null && item.getSlide() != null && item.getStartTime() != item.getSlide().getPlayDuration();
    }

    /**
     * The time the current slide still reports to play by its own clock; 0 when it keeps none.
     */
    public long getResumeTime() {
        return currentFragment instanceof BaseSlideFragment ? ((BaseSlideFragment) currentFragment).getRemainingTime() : 0L;
    }

    public String getCurrentTitle() {
        SlideData slide = getSlideData(pager.getCurrentItem());
        return slide != null ? slide.getTitle() : "";
    }

    public WebView getCurrentWebView() {
        return currentFragment instanceof WebSlideFragment ? ((WebSlideFragment) currentFragment).getWebView() : null;
    }

    /**
     * Asks the current slide to pause or play; true when it handled that itself.
     */
    public boolean setPlaybackPaused(boolean paused, boolean applyToSlides) {
        return currentFragment instanceof PlaybackState
                && ((PlaybackState) currentFragment).requestTransition(paused, applyToSlides);
    }

    public void applyViewState(boolean status, boolean applyToSlides) {
        if (currentFragment instanceof PlaybackState) {
            ((PlaybackState) currentFragment).applyTransition(status, applyToSlides);
        }
    }

    public boolean isVideoSlideAt(int position) {
        SlideData slide = getSlideData(position);
        return slide != null && slide.hasVideo();
    }

    public boolean isPlaylistPlayable() {
        return isVideoSlideAt(pager.getCurrentItem());
    }
}
