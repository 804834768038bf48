/*
 * Builds a SlideSource from a SlideEvent and passes its emissions to the listener. The source is
 * subscribed on the ApiService io scheduler, and events are delivered on the main scheduler. The
 * source is kept so replay can resubscribe after unsubscribe, while reset drops both the
 * subscription and the source.
 */
package com.melrizo.player.view.display;

import com.melrizo.player.App;

import playback.SlideEvent;
import playback.SlideSource;
import api.ApiService;
import io.reactivex.rxjava3.disposables.Disposable;

public class SlideScheduler {
    private final ApiService scheduler;
    private final SlideEventListener listener;
    private SlideSource slideSource;
    private Disposable disposable;

    private void subscribeTo(SlideSource source) {
        // Disposing any earlier subscription keeps only one delivering events.
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = source.asObservable()
                .subscribeOn(scheduler.ioScheduler())
                .observeOn(scheduler.mainScheduler())
                .subscribe(listener::onSlideEvent);
    }

    public void unsubscribe() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    public void replay() {
        // Does nothing before start or after reset.
        if (slideSource != null) {
            subscribeTo(slideSource);
        }
    }

    public void start(SlideEvent event) {
        slideSource = new SlideSource(event);
        subscribeTo(slideSource);
    }

    public void reset() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        slideSource = null;
    }

    public SlideScheduler(SlideEventListener listener) {
        this.listener = listener;
        this.scheduler = App.getInstance().apiService;
    }

    public interface SlideEventListener {
        void onSlideEvent(SlideEvent event);
    }
}
