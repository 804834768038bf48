/*
 * Manages the on-screen playback controls for a zone: a nav bar placed by config, a fading play or
 * pause icon, and a pause timeout. A held pause is marked by timeoutTimer. togglePlayback stops
 * the listener's playback and starts the timeout; when the timeout expires, pausePlayback clears
 * paused, hides the nav and asks the listener to start again. Keys, nav buttons and
 * DisplayController touch callbacks all lead into togglePlayState, skipForward, skipBackward or
 * selectSlide. Timers observe on the ApiService main scheduler so view updates run there.
 */
package com.melrizo.player.view.display;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import AppResources.DrawableIds;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.concurrent.TimeUnit;

import playback.NavConfig;
import playback.SlideAdapter;
import api.ApiService;

public class PlaybackControlPresenter {
    private final ImageView iconView;
    private final PlaybackControlNavView navView;
    private final ApiService scheduler;
    private final SlideAdapter slides;
    private final NavConfig config;
    private final PlaybackControlListener listener;
    /**
     * True while the nav bar is shown; the hide timer is restarted on updates only in this state.
     */
    private boolean visible;
    private boolean paused;
    /**
     * Set when ESCAPE ends a hold, so the next BACK press is consumed.
     */
    private boolean backPending;
    /**
     * Auto-hides the nav after 5 seconds unless paused.
     */
    private Disposable hideTimer;
    /**
     * Non-null and undisposed while playback is held stopped; isTimeoutActive reads it.
     */
    private Disposable timeoutTimer;

    public interface PlaybackControlListener {
        int getNextIndex();

        void onPlaybackStart();

        int getPreviousIndex();

        void onPlaybackStop();
    }

    public PlaybackControlPresenter(ImageView iconView, PlaybackControlNavView navView, ApiService scheduler, SlideAdapter slides, NavConfig config, PlaybackControlListener listener) {
        this.iconView = iconView;
        this.navView = navView;
        this.scheduler = scheduler;
        this.slides = slides;
        this.config = config;
        this.listener = listener;
        // Runs after every field is assigned because the nav callbacks use them.
        setupNavView(config);
    }

    private void showPlayIcon() {
        iconView.setImageResource(DrawableIds.PLAY_ICON);
        fadeIcon();
    }

    private void showControls() {
        if (config.showNav) {
            visible = true;
            // Skip buttons are requested only when there is more than one slide.
            navView.show(slides.getCount() > 1, paused);
            startHideTimer();
        }
    }

    /**
     * If no hold is running, it stops playback, starts the timeout and applies the paused view
     * state. If a hold is running, it only restarts the countdown. It returns true only when it
     * just stopped playback.
     */
    private boolean togglePlayback() {
        boolean active = isTimeoutActive();
        if (!active) {
            listener.onPlaybackStop();
            startTimeout();
            applyPlaybackState(true, config.keepVisible);
        } else {
            startTimeout();
        }
        return !active;
    }

    private void startTimeout() {
        cancelTimeout();
        int seconds = config.timeoutSeconds;
        // A timeout of 0 or less creates no timer, so isTimeoutActive stays false and no hold is
        // recorded.
        if (seconds > 0) {
            timeoutTimer = Single.timer(seconds, TimeUnit.SECONDS)
                    .observeOn(scheduler.mainScheduler())
                    .subscribe(this::onTimeoutExpired);
        }
    }

    /**
     * Ends a hold. It cancels the timeout, clears paused and hides the nav, unpauses the adapter
     * and restores the view state, then asks the listener to start playback last.
     */
    private void pausePlayback() {
        cancelTimeout();
        paused = false;
        hideControls();
        slides.setPlaybackPaused(false, false);
        applyPlaybackState(false, true);
        listener.onPlaybackStart();
    }

    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.dispose();
            timeoutTimer = null;
        }
    }

    public void applyPlaybackState(boolean status, boolean applyToSlides) {
        slides.applyViewState(status, applyToSlides);
    }

    /**
     * Refreshes the nav without changing its visibility.
     */
    private void updateControls() {
        if (config.showNav) {
            navView.update(slides.getCount() > 1, paused);
            if (visible) {
                startHideTimer();
            }
        }
    }

    private void fadeIcon() {
        // Clearing first makes a repeated press restart the fade from full opacity.
        iconView.clearAnimation();
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(1000L);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iconView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iconView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        iconView.startAnimation(fadeOut);
    }

    private void selectSlide(boolean showIcon, int position) {
        // paused ends up false only when the target slide is a video and keepVisible is set.
        paused = !slides.isVideoSlideAt(position) || !config.keepVisible;
        boolean status = togglePlayback();
        // The pause icon appears only when the caller wants it and this call actually stopped
        // playback.
        if (status && showIcon) {
            showPauseIcon();
        }
        showControls();
    }

    private void startHideTimer() {
        if (hideTimer != null) {
            hideTimer.dispose();
            hideTimer = null;
        }
        // No auto-hide is scheduled while paused, so the controls stay up.
        if (!paused) {
            hideTimer = Single.timer(5L, TimeUnit.SECONDS)
                    .observeOn(scheduler.mainScheduler())
                    .subscribe(tick -> onHideTimeout(tick));
        }
    }

    private void hideControls() {
        visible = false;
        if (hideTimer != null) {
            hideTimer.dispose();
            hideTimer = null;
        }
        navView.hide();
    }

    private void setupNavView(NavConfig config) {
        navView.setup(config.startIcon, config.endIcon, null, new PlaybackControlNavView.NavListener() {
            @Override
            public void onSkipBackward() {
                skipBackward();
            }

            @Override
            public void onSkipForward() {
                skipForward();
            }

            @Override
            public void onPlayPause() {
                togglePlayState();
            }
        });
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) navView.getLayoutParams();
        // Comparing the literal first tolerates a null position; an unknown or null value keeps
        // the gravity from the layout.
        if ("top-left".equals(config.position)) {
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        } else if ("top-center".equals(config.position)) {
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else if ("top-right".equals(config.position)) {
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        } else if ("bottom-left".equals(config.position)) {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        } else if ("bottom-center".equals(config.position)) {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else if ("bottom-right".equals(config.position)) {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        }
        navView.setLayoutParams(layoutParams);
    }

    private void onHideTimeout(Long tick) {
        hideControls();
    }

    private void onTimeoutExpired(Long tick) {
        pausePlayback();
    }

    private void skipForward() {
        int position = listener.getNextIndex();
        // A negative index means there was no page to move to.
        if (position >= 0) {
            selectSlide(true, position);
        }
    }

    private boolean togglePlayState() {
        // paused is flipped before branching, so each branch reads the new value. With no slides
        // nothing else happens and false is returned.
        paused = !paused;
        boolean status = false;
        if (slides.getCount() == 1) {
            status = toggleSingleSlide();
        } else if (slides.getCount() > 1) {
            if (config.multiSkip) {
                status = toggleMultiSlideSkip();
            } else {
                status = togglePlaylistSlides();
            }
        }
        if (status) {
            updateControls();
        }
        return status;
    }

    private boolean togglePlaylistSlides() {
        if (paused) {
            slides.setPlaybackPaused(true, false);
            togglePlayback();
            showPauseIcon();
        } else {
            pausePlayback();
            showPlayIcon();
        }
        return true;
    }

    private boolean toggleSingleSlide() {
        // Acts only when the adapter accepts the pause change; otherwise false is returned.
        if (slides.setPlaybackPaused(paused, false)) {
            if (paused) {
                togglePlayback();
                showPauseIcon();
            } else {
                pausePlayback();
                showPlayIcon();
            }
            return true;
        }
        return false;
    }

    private boolean toggleMultiSlideSkip() {
        // Returns false only when a hold was already running and the adapter rejected the change.
        // togglePlayback runs whatever the new paused value is.
        boolean status = isTimeoutActive();
        boolean result = slides.setPlaybackPaused(paused, false);
        if (status && !result) {
            return false;
        }
        togglePlayback();
        if (paused) {
            showPauseIcon();
        } else {
            showPlayIcon();
        }
        return true;
    }

    private void skipBackward() {
        int position = listener.getPreviousIndex();
        if (position >= 0) {
            selectSlide(true, position);
        }
    }

    private void resumeIfShowing() {
        // Restarts the countdown only when a hold is already running.
        if (isTimeoutActive()) {
            startTimeout();
        }
    }

    private void showPauseIcon() {
        iconView.setImageResource(DrawableIds.PAUSE_ICON);
        fadeIcon();
    }

    public boolean dispatchKey(int keyCode) {
        // Returns false when controls are disabled, so the key falls through to other handlers.
        if (!config.enabled) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (slides.getCount() > 0) {
                    boolean status = togglePlayState();
                    if (status) {
                        // After a successful toggle, the controls are shown when now paused and
                        // hidden when resumed.
                        if (paused) {
                            showControls();
                        } else {
                            hideControls();
                        }
                    }
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Skip keys are consumed even when there is only one slide, so they do nothing
                // else.
                if (slides.getCount() > 1) {
                    skipBackward();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (slides.getCount() > 1) {
                    skipForward();
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Swallow the back press that follows an escape handled here
                if (backPending) {
                    backPending = false;
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_ESCAPE:
                // ESCAPE is consumed only while a hold is running, and it ends that hold.
                if (isTimeoutActive()) {
                    backPending = true;
                    pausePlayback();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    public void onSlideSelected(int index) {
        // Called when a touch ended on a different page; no icon is shown for it.
        if (config.enabled && slides.getCount() > 1) {
            selectSlide(false, index);
        }
    }

    public void refreshOnResume() {
        int count = slides.getCount();
        if (config.enabled && count > 0) {
            // A tap on visible controls hides them and restarts a running countdown. A tap on
            // hidden controls toggles playback when the nav is off or not paused, then shows the
            // controls; a single slide qualifies only if the adapter reports it playable.
            if (visible) {
                hideControls();
                resumeIfShowing();
            } else if (count > 1 || slides.isPlaylistPlayable()) {
                boolean needToggle = !config.showNav || !paused;
                if (needToggle) {
                    togglePlayState();
                }
                showControls();
            }
        }
    }

    public boolean isTimeoutActive() {
        return timeoutTimer != null && !timeoutTimer.isDisposed();
    }

    /**
     * Clears the hold and the controls without calling the listener, so callers manage
     * DisplayController's timer themselves.
     */
    public void reset() {
        cancelTimeout();
        paused = false;
        hideControls();
        applyPlaybackState(false, true);
    }
}
