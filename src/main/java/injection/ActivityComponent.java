package injection;

import com.melrizo.player.view.splash.SplashActivity;

/**
 * Injects an activity from the app component.
 */
public interface ActivityComponent {
  void inject(SplashActivity activity);
}
