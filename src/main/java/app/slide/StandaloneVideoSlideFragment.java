/*
 * Plays a video slide inside a StandaloneFragment and can cap how long it stays on screen. Once
 * the video is ready (first frame rendered, or on resume when already ready), a one-shot timer
 * starts only if the slide sets a positive maxDuration shorter than the clip. When that timer
 * fires, the parent is asked to advance. timerActive is set by startTimer and cleared only by
 * cancelTimer on pause. onPlaybackEnded uses it to choose between advancing the parent and the
 * base class's restart or seek handling.
 */
package app.slide;

import androidx.fragment.app.Fragment;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Single;
import standalone.StandaloneFragment;

import com.melrizo.player.view.main.VideoView;
import com.melrizo.player.view.slide.data.StandaloneVideoSlideData;
import com.melrizo.player.view.slide.data.VideoSlideData;

import java.util.concurrent.TimeUnit;

public class StandaloneVideoSlideFragment extends VideoSlideFragment {
    private Disposable timer;
    private boolean timerActive;

    /**
     * Example: maxDuration 30000 with a 45000 ms clip starts a 30 s timer. A 20000 ms clip, or
     * maxDuration 0, starts none, so the clip plays to its end.
     */
    private void startTimerIfReady() {
        long maxDuration = ((VideoSlideData) slideData).maxDuration;
        VideoView view = videoView;
        if (view != null && videoReady && maxDuration > 0 && view.getDuration() > maxDuration) {
            startTimer(maxDuration);
        }
    }

    public static StandaloneVideoSlideFragment newInstance(StandaloneVideoSlideData slideData, int realPos, int total) {
        StandaloneVideoSlideFragment instance = new StandaloneVideoSlideFragment();
        instance.setArguments(BaseSlideFragment.createArguments(slideData, realPos, total));
        return instance;
    }

    private void onTimerTick(Long delay) {
        if (!isActive()) {
            return;
        }
        advanceFragment();
    }

    private boolean advanceFragment() {
        Fragment f = getParentFragment();
        if (f instanceof StandaloneFragment) {
            return ((StandaloneFragment) f).advance();
        }
        return false;
    }

    private void startTimer(long value) {
        if (timer != null) {
            timer.dispose();
        }
        timerActive = true;
        timer = Single.timer(value, TimeUnit.MILLISECONDS)
            .observeOn(appConfig.mainThread())
            .subscribe(delay -> onTimerTick(delay));
    }

    private void cancelTimer() {
        timerActive = false;
        if (timer != null) {
            timer.dispose();
            timer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelTimer();
    }

    @Override
    public void onPlaybackEnded() {
        // Short-circuit order matters: advanceFragment is called only while active and with no cap
        // timer started since the last pause. super.onPlaybackEnded runs whenever any part fails,
        // including an advance that returns false.
        if (!(isActive() && !timerActive && advanceFragment())) {
            super.onPlaybackEnded();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimerIfReady();
    }

    /**
     * super.onFirstFrameRendered sets videoReady, so it must run before startTimerIfReady checks
     * that flag.
     */
    @Override
    public void onFirstFrameRendered() {
        super.onFirstFrameRendered();
        if (isActive()) {
            startTimerIfReady();
        }
    }
}
