/*
 * Keeps an image slide on screen for its play duration and then asks the enclosing
 * StandaloneFragment to move on. onResume starts a one-shot RxJava timer and onPause disposes it,
 * so each resume restarts the countdown from the full duration. The tick arrives on the app's
 * main-thread scheduler and is ignored when isActive() reports false.
 */
package app.slide;

import androidx.fragment.app.Fragment;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Single;
import standalone.StandaloneFragment;

import com.melrizo.player.view.slide.data.ImageSlideData;
import com.melrizo.player.view.slide.data.StandaloneImageSlideData;

import java.util.concurrent.TimeUnit;

public class ImageSlideFragment2 extends ImageSlideFragment {
    private Disposable timer;

    public static ImageSlideFragment2 newInstance(StandaloneImageSlideData slideData, int realPos, int total) {
        ImageSlideFragment2 instance = new ImageSlideFragment2();
        instance.setArguments(BaseSlideFragment.createArguments(slideData, realPos, total));
        return instance;
    }

    /**
     * The emitted delay value is unused. The active check stops a tick that arrives after the
     * slide lost focus from skipping the slide that replaced it.
     */
    private void onDurationElapsed(Long delay) {
        if (!isActive()) {
            return;
        }
        advanceFragment();
    }

    private void advanceFragment() {
        Fragment f = getParentFragment();
        // If the parent is not a StandaloneFragment, nothing happens and the slide simply stays.
        if (f instanceof StandaloneFragment) {
            ((StandaloneFragment) f).advance();
        }
    }

    /**
     * The previous timer is disposed before the new one is stored, so repeated resumes leave only
     * one pending advance.
     */
    private void startTimer() {
        if (timer != null) {
            timer.dispose();
        }
        timer = Single.timer(((ImageSlideData) slideData).getPlayDuration(), TimeUnit.MILLISECONDS)
            .observeOn(appConfig.mainThread())
            .subscribe(delay -> onDurationElapsed(delay));
    }

    private void cancelTimer() {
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
    public void onResume() {
        super.onResume();
        startTimer();
    }
}
