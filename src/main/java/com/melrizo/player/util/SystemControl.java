/*
 * Changes device-wide settings, namely the time zone and a reboot. Each action tries the Android
 * system service first and falls back to a shell command through ShellUtil when the service call
 * throws.
 */
package com.melrizo.player.util;

import android.app.AlarmManager;
import android.content.Context;
import android.os.PowerManager;

import java.util.Arrays;
import java.util.TimeZone;

public abstract class SystemControl {

  public static void setSystemTimeZone(Context context, String timeZoneId) {
    try {
      AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      am.setTimeZone(timeZoneId);
    } catch (Exception e) {
      e.printStackTrace();
      // The shell fallback runs only for an ID listed by TimeZone.getAvailableIDs, so an unknown
      // or null ID never reaches the command string.
      if (isKnownTimeZoneId(timeZoneId)) {
        ShellUtil.execute(new String[] {"service call alarm 3 s16 " + timeZoneId});
      }
    }
  }

  private static boolean isKnownTimeZoneId(String timeZoneId) {
    return timeZoneId != null && Arrays.asList(TimeZone.getAvailableIDs()).contains(timeZoneId);
  }

  public static void rebootDevice(Context context) {
    try {
      Logger.log("AndroidUtils::reboot");
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      // A null reason requests a normal reboot. The shell command runs only if this call throws.
      pm.reboot(null);
    } catch (Exception e) {
      e.printStackTrace();
      ShellUtil.execute(new String[] {"reboot"});
    }
  }
}
