package com.melrizo.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the screen: SCREEN_ON and SCREEN_OFF set screenOn. The screen is taken as on until told.
 */
public class ScreenStateReceiver extends BroadcastReceiver {
  public boolean screenOn = true;

  @Override
  public void onReceive(Context context, Intent intent) {
    if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
      screenOn = true;
    } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
      screenOn = false;
    }
  }
}
