package playback;

import io.reactivex.rxjava3.core.Observable;

/**
 * Emits its event to each new subscriber, so a resubscription replays it.
 */
public class SlideSource {
    private final SlideEvent event;

    public SlideSource(SlideEvent event) {
        this.event = event;
    }

    public Observable<SlideEvent> asObservable() {
        return Observable.just(event);
    }
}
