/*
 * Runs slide playback for one display zone. It turns a PlayPlan into SlideAdapter contents and a
 * ViewPager position, then advances pages with a one-shot RxJava timer. That timer's delay comes
 * from the current item's start time, a synced remaining duration, or a resume point. Prebuilt
 * plans go through SlideScheduler and return via onSlideEvent, while other plans are applied
 * directly by replayPlan. PlaybackControlPresenter turns keys, taps and pause state into calls
 * back to getNextIndex, getPreviousIndex, onPlaybackStart and onPlaybackStop. The fields running,
 * startTime, remainingTime and elapsedTime track how much of the current slide has played, so
 * pausing and saving a resume point count the open timer segment.
 */
package com.melrizo.player.view.display;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import com.melrizo.player.util.AppUtils;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.PlayEveryData;
import com.melrizo.player.vo.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import plan.PlayPlan;
import resume.ResumeStore;
import app.device.AppPreferences;
import playback.ExternalPort;
import playback.NavConfig;
import playback.PendingData;
import app.playlist.slide.SlidePosition;
import playback.ResumeState;
import playback.SlideAdapter;
import playback.SlideEvent;
import app.playlist.slide.SlideItem;
import playback.SlidePage;
import app.playlist.slide.SlideUtils;
import api.ApiService;

public class DisplayController implements PlaybackControlPresenter.PlaybackControlListener, SlideScheduler.SlideEventListener {
    private final Context context;
    private final DisplayData displayData;
    private final DisplayViewPager viewPager;
    private final SlideAdapter slideAdapter;
    private final ApiService cache;
    private final SlideScheduler timer;
    private final PlaybackControlPresenter navController;
    private final DisplayListener listener;
    private final AppPreferences settings;
    private final ResumeStore repository;
    private final NavConfig displayConfig;
    /**
     * Null until setPlayPlan is first called; restart, replayPlan and setPlaybackState do nothing
     * with it while it is null.
     */
    private PlayPlan playPlan;
    /**
     * Created by setPendingData; applyPendingPlaylist returns early while it is null, and
     * setPendingSlide writes into it, so setPendingData must run first.
     */
    private PendingData pendingData;
    /**
     * True only while a slide timer is meant to be counting; onTimerFired ignores firings while it
     * is false, and the open-segment math in getElapsedMillis and buildResumeState only applies
     * when it is true.
     */
    private boolean running;
    /**
     * ViewPager position of the shown slide, updated by applyPlan and by the page change listener.
     */
    private int currentIndex;
    /**
     * Milliseconds of the current slide already played before the open timer segment.
     */
    private long elapsedTime;
    /**
     * Delay in milliseconds handed to the next Single.timer in scheduleTimer.
     */
    private long timerDelay;
    /**
     * Wall-clock milliseconds when the open timer segment began; 0 means no segment is open, so
     * pause does not count the same time twice.
     */
    private long startTime;
    /**
     * Milliseconds left of the current slide as of startTime.
     */
    private long remainingTime;
    private Disposable timerDisposable;

    public interface DisplayListener {
        void onSlideStarted(SlideData slide);

        boolean isSwipeEnabled();

        void onUserSkip(boolean flag);

        void onPlanChanged(PlayPlan playPlan);

        void onSlidesLoaded(int totalCount, int startIndex, List pages);

        void onPrimaryPageChanged(int index, List pages);

        boolean isSlideAvailable(SlideData slide);
    }

    /**
     * Field initializers for pageChangeListener and touchCallback run before this body, so
     * initViewPager can register them; NavConfig is built before the presenter because the
     * presenter reads it.
     */
    public DisplayController(Context context, AppPreferences settings, ApiService adapter, ResumeStore repository, DisplayViewPager viewPager, SlideAdapter slideAdapter, DisplayData displayData, AppCompatImageView iconView, PlaybackControlNavView navView, DisplayListener listener) {
        this.slideAdapter = slideAdapter;
        this.viewPager = viewPager;
        this.context = context;
        this.settings = settings;
        this.cache = adapter;
        this.repository = repository;
        this.listener = listener;
        this.displayData = displayData;
        this.displayConfig = NavConfig.from(displayData);
        this.navController = new PlaybackControlPresenter(iconView, navView, cache, slideAdapter, displayConfig, this);
        this.timer = new SlideScheduler(this);
        initViewPager(iconView);
    }

    private void initViewPager(AppCompatImageView iconView) {
        Interpolator scrollInterpolator = SlideUtils.getScrollInterpolator();
        // A custom scroller is installed only when SlideUtils supplies an interpolator; otherwise
        // the pager keeps its default scrolling.
        if (scrollInterpolator != null) {
            ExternalPort scroller = new ExternalPort(context, scrollInterpolator, settings, viewPager, slideAdapter);
            viewPager.setViewPagerScroller(scroller);
        }
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setOnTouchCallback(touchCallback);
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        Size size = displayData.percentSize;
        // The icon is the zone's smaller percentage of 240dp; for percentSize 50 x 80, minSize is
        // 50 and the side becomes dpToPx(240) * 50 / 100. The percentage is truncated to an int
        // before the multiply.
        int minSize = (int) Math.min(size.width, size.height);
        layoutParams.width = layoutParams.height = (AppUtils.dpToPx(240) * minSize) / 100;
        iconView.setLayoutParams(layoutParams);
    }

    private void onTimerFired(boolean force, Long tick) {
        if (running) {
            resumePlayback(force);
        }
    }

    /**
     * Closes the open segment by moving its wall time from remainingTime into elapsedTime. For
     * example, with remainingTime 10000 and a segment started 4000 ms ago, remainingTime becomes
     * 6000 and elapsedTime grows by 4000.
     */
    private void pause() {
        running = false;
        cancelTimer();
        if (slideAdapter.getSlideData(currentIndex) != null && startTime > 0L) {
            long elapsed = System.currentTimeMillis() - startTime;
            remainingTime -= elapsed;
            elapsedTime += elapsed;
            startTime = 0L;
        }
    }

    /**
     * Resumes with whatever is left of the slide. An overrun (negative remainingTime) is clamped
     * to 0, so the slide advances at once. An empty adapter leaves running false.
     */
    private void startTimer() {
        if (!isEmpty()) {
            timerDelay = remainingTime <= 0 ? 0 : remainingTime;
            running = true;
            scheduleTimer();
        }
    }

    private void setCurrentPage(SlidePage page) {
        // Animates the move unless the page asks to be instant.
        viewPager.selectItem(page.index, !page.instant);
    }

    /**
     * When shuffle is on, only a copy is shuffled; the adapter receives both lists, and
     * resolvePosition picks the start index and offset against the order that will actually play.
     */
    private void startPlaylist(long time, List data, Map schedules, PlayEveryData playEvery) {
        List shuffled = null;
        if (displayData.isShuffle()) {
            shuffled = new ArrayList<>(data);
            SlideUtils.shuffleAvoidingEnds(0, shuffled);
        }
        SlidePosition result = SlideUtils.resolvePosition(repository, displayData, time, shuffled != null ? shuffled : data);
        applyPlan(data, shuffled, schedules, result, playEvery, null);
        // The timer is started here only when the listener reports swiping enabled and slides
        // exist. A saved resume point replaces the delay with the current item's start time.
        if (listener.isSwipeEnabled() && !isEmpty()) {
            if (slideAdapter.hasResumePoint()) {
                SlideItem current = slideAdapter.getCurrentItem();
                if (current != null) {
                    timerDelay = current.getStartTime();
                    remainingTime = timerDelay;
                }
            }
            running = true;
            scheduleTimer();
        }
    }

    /**
     * Timing fields are set from the SlidePosition before load, because load takes currentIndex
     * and timerDelay. The adapter is attached before jumpTo so the jump lands on loaded pages. The
     * primary zone reports the unshuffled list size as the total.
     */
    private void applyPlan(List data, List shuffled, Map schedules, SlidePosition result, PlayEveryData playEvery, List pendingSlides) {
        currentIndex = result.index;
        timerDelay = result.getRemainingTime();
        remainingTime = timerDelay;
        elapsedTime = result.offset;
        listener.onPlanChanged(playPlan);
        navController.reset();
        slideAdapter.load(data, shuffled, schedules, currentIndex, timerDelay, playEvery, pendingSlides);
        viewPager.setSwipeEnable(displayConfig.enabled && listener.isSwipeEnabled());
        viewPager.setAdapter(slideAdapter);
        viewPager.jumpTo(result.index, false);
        if (displayData.isPrimaryZone) {
            List pages = slideAdapter.getSlideList();
            listener.onSlidesLoaded(data.size(), result.index, pages);
        }
        notifySlideSelected(result.index, result.slide);
    }

    private void applyPendingPlaylist(List slides, Map schedules) {
        if (pendingData == null) {
            return;
        }
        // Drops slides before pendingData.startPosition, always starts from the default position
        // without shuffling, and schedules no timer of its own.
        List trimmed = SlideUtils.trimSlides(displayData, slides, pendingData.startPosition);
        SlidePosition result = SlideUtils.defaultPosition(trimmed);
        applyPlan(trimmed, null, schedules, result, null, pendingData.slides);
        // Moves to the pending page when the freshly applied plan started elsewhere.
        if (pendingData.index != currentIndex) {
            setPendingSlide(pendingData.index, pendingData.slides);
        }
    }

    private void scheduleTimer() {
        scheduleTimer(false);
    }

    /**
     * Disposing the previous timer keeps at most one pending, and startTime marks the new open
     * segment. force is carried through to resumePlayback; only the resume-time branch passes
     * true, so the following firing advances the page instead of rereading the resume time.
     */
    private void scheduleTimer(boolean force) {
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        startTime = System.currentTimeMillis();
        timerDisposable = Single.timer(timerDelay, TimeUnit.MILLISECONDS)
                .observeOn(cache.mainScheduler())
                .subscribe(tick -> onTimerFired(force, tick));
    }

    /**
     * Sets up the timer for the page just selected. It uses the item's start time, or, with
     * syncPlay on and no presenter timeout running, the plan-derived remaining duration when
     * SlideUtils returns one. It does nothing when there is no current item.
     */
    private void syncPlayback() {
        SlideItem item = slideAdapter.getCurrentItem();
        if (item != null) {
            long duration = item.getStartTime();
            if (displayData.deviceData.syncPlay && !navController.isTimeoutActive()) {
                SlideData slide = item.getSlide();
                Long sync = SlideUtils.getRemainingDuration(playPlan, slideAdapter.getItems().size(), item.index, slide);
                if (sync != null) {
                    // -1 means the plan has to be rebuilt
                    if (sync == -1L) {
                        replayPlan();
                        return;
                    }
                    duration = sync;
                }
            }
            timerDelay = duration;
            remainingTime = duration;
            elapsedTime = 0L;
            scheduleTimer();
        }
    }

    private void cancelTimer() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    /**
     * Saves only when the zone resumes on next and a state can be built; the elapsed value is
     * stored, not the remaining one.
     */
    private void reportResumePoint() {
        if (displayData.isResumeOnNext()) {
            ResumeState state = buildResumeState();
            if (state != null) {
                repository.save(state.playlistId, state.index, state.elapsed);
            }
        }
    }

    private void notifySlideSelected(int position, SlideData slide) {
        listener.onSlideStarted(slide);
        if (displayData.isPrimaryZone) {
            List pages = slideAdapter.getSlideList();
            listener.onPrimaryPageChanged(position, pages);
        }
    }

    /**
     * The steps are tried in order: first a resume time reported by the adapter, which is skipped
     * under syncPlay or force; then the next adjacent page. A lone slide with no adjacent page
     * loops with the same delay when it is above 0; with a delay of 0 nothing is scheduled and the
     * slide stays.
     */
    private void resumePlayback(boolean force) {
        // Without sync play, the current slide may still report remaining time
        if (!displayData.deviceData.syncPlay && !force) {
            long resumeTime = slideAdapter.getResumeTime();
            if (resumeTime > 0) {
                timerDelay = resumeTime;
                remainingTime = resumeTime;
                elapsedTime = 0L;
                scheduleTimer(true);
                return;
            }
        }
        SlidePage page = slideAdapter.getAdjacentPage(1);
        if (page != null) {
            setCurrentPage(page);
            syncPlayback();
        } else if (slideAdapter.getCount() == 1) {
            if (timerDelay > 0) {
                remainingTime = timerDelay;
                elapsedTime = 0L;
                scheduleTimer();
            }
        }
    }

    /**
     * Fires for swipes and for programmatic moves alike. It resets timing to the item's start time
     * only when the position actually changed, and leaves scheduling the timer to its callers.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            if (currentIndex != position) {
                currentIndex = position;
                SlideItem item = slideAdapter.getSlideItem(position);
                if (item != null) {
                    SlideData slide = item.getSlide();
                    long duration = item.getStartTime();
                    timerDelay = duration;
                    remainingTime = duration;
                    elapsedTime = 0L;
                    notifySlideSelected(position, slide);
                }
            }
        }
    };
    private final TouchGestureHandler.TouchCallback touchCallback = new TouchGestureHandler.TouchCallback() {
        @Override
        public void onTap() {
            SlideData slide = slideAdapter.getSlideData(currentIndex);
            // A tap is passed on to the presenter only when a slide is at the current position and
            // the listener reports it as not available.
            if (slide != null && !listener.isSlideAvailable(slide)) {
                navController.refreshOnResume();
            }
        }

        @Override
        public void onTouchRelease() {
            // Reported only when a touch ended on a different page than it began on.
            navController.onSlideSelected(currentIndex);
        }
    };

    public boolean handleKeyEvent(int keyCode) {
        // Returns true when the presenter consumed the key.
        return navController.dispatchKey(keyCode);
    }

    public boolean isEmpty() {
        return slideAdapter.getCount() == 0;
    }

    public boolean isHaveVideo() {
        Boolean hasVideo = slideAdapter.getVideoFlag();
        // A non-null flag from the adapter takes precedence over the zone's configured value.
        return hasVideo != null ? hasVideo : displayData.isHaveVideo();
    }

    public void stopPlayback() {
        // With primary-zone timing, the presenter state and the local timer are left running. The
        // scheduler subscription is dropped and swiping is disabled either way.
        if (!displayData.usePrimaryZoneTiming) {
            navController.reset();
            pause();
        }
        timer.unsubscribe();
        viewPager.setSwipeEnable(false);
        // Runs last, after pause has folded the open segment into elapsedTime, so the saved
        // position includes time up to now.
        reportResumePoint();
    }

    public void setPendingData(int startPosition, int index, List slides) {
        pendingData = new PendingData(startPosition, index, slides);
        // An existing plan is reapplied at once so the pending slides take effect.
        if (playPlan != null) {
            replayPlan();
        }
    }

    public void setPendingSlide(int index, List slides) {
        // The index and slides are recorded even when the pager cannot move yet, so the next
        // applyPendingPlaylist sees them.
        pendingData.index = index;
        pendingData.slides = slides;
        if (playPlan != null && slideAdapter.getCount() != 0 && index != currentIndex) {
            slideAdapter.updateItems(slides);
            SlidePage page = slideAdapter.getPageAt(index);
            if (page != null) {
                setCurrentPage(page);
            }
        }
    }

    public void restart() {
        if (playPlan != null) {
            // Under syncPlay the plan is rebuilt so it realigns with the schedule. Otherwise the
            // existing source is resubscribed and the remaining time resumes.
            if (displayData.deviceData.syncPlay) {
                replayPlan();
            } else {
                listener.onPlanChanged(playPlan);
                timer.replay();
                if (!displayData.usePrimaryZoneTiming) {
                    startTimer();
                }
                viewPager.setSwipeEnable(displayConfig.enabled);
            }
        }
    }

    public void setPlayPlan(PlayPlan plan) {
        // The outgoing plan's position is saved only if it is resumable, and before the field is
        // replaced.
        if (playPlan != null && playPlan.resumable) {
            reportResumePoint();
        }
        playPlan = plan;
        // Stops the old timer so it cannot advance slides of the new plan.
        running = false;
        cancelTimer();
        replayPlan();
    }

    public void handleSkip(int position, boolean userSkip) {
        if (displayData.isPlaylist()) {
            // Playlist zones advance only for a supported user skip aimed at the slide still
            // showing, so a skip for a page already left is ignored. Other zones forward the skip
            // to the listener.
            if (userSkip && displayData.isSupportSkip() && currentIndex == position) {
                SlidePage page = slideAdapter.getAdjacentPage(1);
                if (page != null) {
                    setCurrentPage(page);
                    syncPlayback();
                }
            }
        } else {
            listener.onUserSkip(userSkip);
        }
    }

    public void setNavVisibility(boolean show, boolean timeout) {
        navController.applyPlaybackState(show, timeout);
    }

    @Override
    public int getNextIndex() {
        // Moves the pager and returns the new index, or -1 when there is no adjacent page; the
        // timer is not rescheduled here.
        SlidePage page = slideAdapter.getAdjacentPage(1);
        if (page != null) {
            setCurrentPage(page);
            return page.index;
        }
        return -1;
    }

    @Override
    public int getPreviousIndex() {
        SlidePage page = slideAdapter.getAdjacentPage(-1);
        if (page != null) {
            setCurrentPage(page);
            return page.index;
        }
        return -1;
    }

    @Override
    public void onPlaybackStart() {
        if (displayData.deviceData.syncPlay) {
            replayPlan();
        } else {
            timer.replay();
            startTimer();
        }
    }

    @Override
    public void onPlaybackStop() {
        // The scheduler subscription is dropped first so no slide event restarts playback during
        // the hold.
        timer.unsubscribe();
        pause();
    }

    public void replayPlan() {
        // Clearing the scheduler first stops events from an earlier prebuilt plan from landing
        // after a direct apply.
        timer.reset();
        if (playPlan != null) {
            // Prebuilt plans are delivered asynchronously through SlideScheduler and reach
            // onSlideEvent; other plans are applied synchronously on the same route split.
            if (playPlan.prebuilt) {
                timer.start(new SlideEvent(playPlan.time, playPlan.slides, playPlan.slideMap, playPlan.playEvery));
            } else if (displayData.usePrimaryZoneTiming) {
                applyPendingPlaylist(playPlan.slides, playPlan.slideMap);
            } else {
                startPlaylist(playPlan.time, playPlan.slides, playPlan.slideMap, playPlan.playEvery);
            }
        }
    }

    @Override
    public void onSlideEvent(SlideEvent event) {
        if (displayData.usePrimaryZoneTiming) {
            applyPendingPlaylist(event.slides, event.slideMap);
        } else {
            startPlaylist(event.time, event.slides, event.slideMap, event.playEvery);
        }
    }

    public void cancelAll() {
        cancelTimer();
        timer.reset();
    }

    public String getSlideName() {
        return slideAdapter.getCurrentTitle();
    }

    public long getSlideDuration() {
        SlideItem item = slideAdapter.getCurrentItem();
        // Falls back to timerDelay when the adapter has no current item.
        return item != null ? item.getStartTime() : timerDelay;
    }

    public SlideItem getCurrentSchedule() {
        return slideAdapter.getCurrentItem();
    }

    /**
     * Time left before the next page starts, counting the open segment.
     */
    public long getElapsedMillis() {
        // While running, the open segment is subtracted: remainingTime 8000 with a segment started
        // 3000 ms ago gives 5000. The result never drops below 0, and after pause remainingTime
        // already holds the folded value.
        long consumed = running && startTime > 0L ? System.currentTimeMillis() - startTime : 0L;
        return Math.max(0L, remainingTime - consumed);
    }

    /**
     * Returns null without a playlist or an item at the current position. The saved index is the
     * item's own index, not the pager position. Example: elapsedTime 2000 plus a 1500 ms open
     * segment gives elapsed 3500.
     */
    public ResumeState buildResumeState() {
        if (displayData.playlist != null) {
            SlideItem item = slideAdapter.getSlideItem(currentIndex);
            if (item != null) {
                int index = item.index;
                long consumed = 0L;
                if (running && startTime > 0L) {
                    consumed = System.currentTimeMillis() - startTime;
                }
                long elapsedNow = elapsedTime + consumed;
                long remainingNow = remainingTime - consumed;
                return new ResumeState(displayData.playlist._id, index, elapsedNow, remainingNow);
            }
        }
        return null;
    }

    public SlidePosition computePlanTiming() {
        return SlideUtils.positionFromSchedule(playPlan);
    }

    public WebView getWebView() {
        return slideAdapter.getCurrentWebView();
    }

    public boolean setPlaybackState(boolean status, boolean applyToSlides) {
        // true pauses and returns what the adapter reports. false resumes: it returns true after a
        // syncPlay rebuild, the adapter's result otherwise, and false when there is no plan.
        if (status) {
            navController.reset();
            timer.unsubscribe();
            pause();
            return slideAdapter.setPlaybackPaused(true, applyToSlides);
        } else if (playPlan != null) {
            if (displayData.deviceData.syncPlay) {
                replayPlan();
                return true;
            } else {
                timer.replay();
                startTimer();
                return slideAdapter.setPlaybackPaused(false, applyToSlides);
            }
        } else {
            return false;
        }
    }
}
