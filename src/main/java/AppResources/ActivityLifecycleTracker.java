/*
 * Tracks only the most recently created activity through the platform's activity lifecycle
 * callbacks and keeps two flags for it: started, and destroyed. When that activity is a
 * MainActivity, its start and stop events also reach the two abstract hooks, so a subclass learns
 * when the main screen enters or leaves the foreground.
 */
package AppResources;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.melrizo.player.view.main.MainActivity;

public abstract class ActivityLifecycleTracker
    implements Application.ActivityLifecycleCallbacks {

  /** the most recently created activity. */
  public Activity currentActivity;
  /**
   * Becomes true when the tracked activity is destroyed, and becomes false again when any activity
   * is created.
   */
  public boolean activityDestroyed;
  /**
   * Stays false until the tracked activity gets its start callback, so it reads false before any
   * activity exists.
   */
  public boolean activityStarted;

  public abstract void onMainActivityStopped();
  public abstract void onMainActivityStarted();

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    currentActivity = activity;
    activityDestroyed = false;
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    if (activity == currentActivity) {
      currentActivity = null;
      activityDestroyed = true;
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {}

  @Override
  public void onActivityResumed(Activity activity) {}

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

  @Override
  public void onActivityStarted(Activity activity) {
    // Events are compared with the latest created activity only. For example, if MainActivity
    // opens a second activity, that activity becomes currentActivity at creation, so
    // MainActivity's later stop does not call onMainActivityStopped.
    if (activity == currentActivity) {
      activityStarted = true;
      if (activity instanceof MainActivity) {
        onMainActivityStarted();
      }
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    if (activity == currentActivity) {
      activityStarted = false;
      if (activity instanceof MainActivity) {
        onMainActivityStopped();
      }
    }
  }

}
