package app.player.ui;

import com.melrizo.player.view.base.LoadingView;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.PlayerData;
import com.melrizo.player.vo.PowerByMelriZo;

import app.dialogs.CountdownDialog;
import app.dialogs.ScreenDialog;

/**
 * Umbrella interface for player UI state
 */
public interface PlayerView extends
        LoadingView,
        Runnable,
        ScreenDialog.ScreenDialogListener,
        CountdownDialog.CountdownDialogListener {

    /** Show toast message */
    void showToast(String message);

    /** Apply loading indicator state */
    void setLoading(boolean visible);

    /** Load and display URL */
    void showUrl(String url);

    /** Play media item */
    void playMedia(String url, boolean clockOverlay, String idx);

    /** Update configuration */
    void applyConfig(AppConfig cfg);

    /** Hide overlay */
    void hideOverlay();

    /** Show the content to play */
    void showContent(boolean connected, PlayerData data, PowerByMelriZo powered);

    /** Trigger player reload */
    void reloadPlayer();

    /** Display device details */
    void showDevice(Device device);

    /** Halt media playback */
    void stopPlayback();

    /** Show status text */
    void showStatus(String text);

    /** Show error message */
    void showError(String message);

    /** Show that nothing is assigned */
    void showNoContent();

    /** Show image */
    void showImage(String url, boolean autoHide);

    /** Toggle keep screen on */
    void setScreenOn(boolean keepOn);

    /**
     * Implementers must supply this as well as run() from Runnable and the callbacks of both
     * dialog listener interfaces this type extends.
     */
    void onRetry();

    /** Refresh schedule */
    void refreshSchedule();
}
