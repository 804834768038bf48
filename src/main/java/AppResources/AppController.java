/*
 * Watches the main activity through a lifecycle tracker. After the activity goes to the
 * background, it waits a timeout and relaunches the app on top, but only if the screen is on, the
 * user has not chosen to exit, keep-on-top is enabled and overlays are allowed. registerCallbacks
 * must run first, because it creates the screen receiver that shouldKeepAppTop reads before the
 * tracker can deliver any event. Going to the foreground cancels the timer, clears the exit state
 * and requests the recover worker when auto-recover is set. Going to the background cancels that
 * worker.
 */
package AppResources;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.device.AppPreferences;

import com.melrizo.player.App;
import com.melrizo.player.crash.AppRecoverWorker;
import com.melrizo.player.util.AppUtils;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.Logger;
import com.melrizo.player.vo.UserExitType;

import com.melrizo.player.receiver.ScreenStateReceiver;
import api.ApiService;

import io.reactivex.rxjava3.core.Completable;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Keeps the app on top while the main activity is in the background.
 */
public class AppController {
  private final Application app;
  private final AppPreferences appSettings;
  private final ApiService deviceStore;

  private ScreenStateReceiver screenReceiver;
  private Disposable pendingWork;

  private UserExitType userExitType = UserExitType.NONE;

  /**
   * Timeout that came with the last accepted exit type. Zero means the keep-on-top preference is
   * used instead.
   */
  private int timeoutSeconds;

  /**
   * Reaches onForeground and onBackground only for a MainActivity, and only while it is the latest
   * created activity.
   */
  private final ActivityLifecycleTracker lifecycleTracker = new ActivityLifecycleTracker() {
    @Override
    public void onMainActivityStarted() {
      Logger.log("AppController::onForeground");
      onForeground();
    }

    @Override
    public void onMainActivityStopped() {
      Logger.log("AppController::onBackground isUserExit: " + userExitType +
          ", keepOnTop: " + appSettings.isKeepOnTop());
      onBackground();
    }
  };

  public AppController(
      App app,
      AppPreferences appSettings,
      ApiService deviceStore) {

    this.app = app;
    this.appSettings = appSettings;
    this.deviceStore = deviceStore;
  }

  private void onBackground() {
    scheduleBackgroundWork();
    scheduleRecover(false);
  }

  private void onForeground() {
    // Assigned directly rather than through applyUserExit, so this is where a stored
    // START_3RD_PARTY value gets cleared.
    userExitType = UserExitType.NONE;
    timeoutSeconds = 0;

    cancelBackgroundWork();
    scheduleRecover(appSettings.isAutoRecover());
  }

  /**
   * The same check runs again when the timer fires, so turning the screen off, exiting, or
   * revoking the overlay permission during the wait stops the relaunch.
   */
  private boolean shouldKeepAppTop() {
    // Check permission EACH TIME
    if (screenReceiver.screenOn
        && !userExitType.isUserExit()
        && appSettings.isKeepOnTop()
        && AppUtils.isOverlayAllowed(app)) {
      return true;
    }
    return false;
  }

  private void keepAppTop() {
    Logger.log("AppController::keepAppTop");
    DeviceUtils.keepAppOnTop(app);
    DeviceUtils.launchApp(app, 0);
  }

  private void keepTopIfNeeded() {
    if (shouldKeepAppTop()) {
      keepAppTop();
    }
  }

  /**
   * Keeps at most one pending timer by disposing the previous one first.
   */
  private void scheduleBackgroundWork() {
    cancelBackgroundWork();
    if (shouldKeepAppTop()) {
      // After applyUserExit(type, 30), the wait is 30 seconds. After setUserExitType or
      // onForeground, timeoutSeconds is 0, so the preference value is used.
      int timeout = timeoutSeconds > 0 ? timeoutSeconds
                                       : appSettings.getKeepOnTopTimeout();
      Logger.log("AppController::runBackgroundWork timeout: " + timeout);

      // When the timer fires, keepTopIfNeeded runs on the scheduler given by
      // deviceStore.mainScheduler(). Disposing pendingWork before then drops the relaunch.
      pendingWork = Completable.timer(timeout, TimeUnit.SECONDS)
          .observeOn(deviceStore.mainScheduler())
          .subscribe(this::keepTopIfNeeded);
    }
  }

  public void scheduleRecover(boolean schedule) {
    Context context = app.getApplicationContext();
    if (schedule) {
      AppRecoverWorker.requestWork(context);
    } else {
      AppRecoverWorker.cancelWork(context);
    }
  }

  public boolean isActivityDestroyed() {
    return lifecycleTracker.activityDestroyed;
  }

  public boolean isActivityNotStarted() {
    return !lifecycleTracker.activityStarted;
  }

  public boolean isUserExit() {
    return userExitType.isUserExit();
  }

  public void registerCallbacks() {
    screenReceiver = new ScreenStateReceiver();
    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    app.registerReceiver(screenReceiver, filter);

    app.registerActivityLifecycleCallbacks(lifecycleTracker);
  }

  public void setUserExitType(UserExitType type) {
    applyUserExit(type, 0);
  }

  public void applyUserExit(UserExitType type, int timeout) {
    // Cannot overwrite START_3RD_PARTY any more
    if (userExitType != UserExitType.START_3RD_PARTY) {
      userExitType = type;
      timeoutSeconds = timeout;
    }
  }

  /**
   * Proof of play follows the switch in the settings drawer.
   */
  public void setProofOfPlayEnabled(boolean enabled) {
    ((App) app).usageTracker.setSwitchedOn(enabled);
  }

  public void cancelBackgroundWork() {
    if (pendingWork != null) {
      pendingWork.dispose();
      pendingWork = null;
    }
  }

  public void unregisterCallbacks() {
    cancelBackgroundWork();

    // The receiver must have been registered by registerCallbacks, because the platform throws
    // IllegalArgumentException for an unknown receiver.
    app.unregisterReceiver(screenReceiver);
    app.unregisterActivityLifecycleCallbacks(lifecycleTracker);
  }

}
