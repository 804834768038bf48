package content;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * The screen's power state, as the operational and HDMI-CEC schedules and the hdmiCec command set
 * it. Every heartbeat reports the latest state to the server as the player's active flag. The
 * screen starts on.
 */
public class DisplayPowerController {
    private final BehaviorSubject<Boolean> screenState = BehaviorSubject.createDefault(true);

    public void screenOn() {
        setScreenOn(true);
    }

    public void screenOff() {
        setScreenOn(false);
    }

    /**
     * A repeated state is not emitted again.
     */
    private void setScreenOn(boolean isOn) {
        if (screenState.getValue() != isOn) {
            screenState.onNext(isOn);
        }
    }

    /**
     * Emits the current state at once, then each change.
     */
    public Observable<Boolean> observeEventSync() {
        return screenState;
    }

    /**
     * The state is always sent as it is, so nothing is held back for the next heartbeat.
     */
    public void markHeartbeatSent() {
    }
}
