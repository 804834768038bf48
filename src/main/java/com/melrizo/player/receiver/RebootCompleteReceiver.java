package com.melrizo.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrizo.player.App;
import com.melrizo.player.util.AppUtils;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.Logger;

public class RebootCompleteReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    App app = App.getInstance();
    String action = intent.getAction();

    boolean isBoot = Intent.ACTION_BOOT_COMPLETED.equals(action);
    // The package's own INSTALL_COMPLETE action counts as a replace, the same as
    // MY_PACKAGE_REPLACED.
    boolean isReplace = Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)
          || (context.getPackageName() + ".INSTALL_COMPLETE").equals(action);

    Logger.log("RebootCompleteReceiver::onReceive action: " + action + " isBoot: " + isBoot + ", isReplace: " + isReplace);

    if (isBoot || isReplace) {
      // Periodic work is restarted only while no activity has started.
      if(App.getInstance().isActivityNotStarted()) {
        AppUtils.restartPeriodicWork();
      }

      // After a replace the app is always relaunched, at once on tablets. After a boot it is
      // relaunched only when the player can run and no activity has started.
      if (isReplace) {
        if (AppUtils.isTablet()) DeviceUtils.goHome(context);
        else DeviceUtils.launchApp(context, 0);
      } else if (AppUtils.canRunPlayer(context) && app.isActivityNotStarted()) {
        DeviceUtils.launchApp(context, 5);
      }
    }
  }
}
