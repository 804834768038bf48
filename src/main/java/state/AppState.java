package state;

import android.content.Context;
import android.os.UserManager;

/**
 * Whether the platform is ready for the player: after a boot, once the user's storage is unlocked.
 */
public class AppState {
  private final Context context;

  public AppState(Context context) {
    this.context = context;
  }

  public boolean isReady() {
    UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    return userManager == null || userManager.isUserUnlocked();
  }
}
