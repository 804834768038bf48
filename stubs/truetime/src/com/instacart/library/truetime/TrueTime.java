package com.instacart.library.truetime;

import android.content.Context;

import java.util.Date;

/**
 * Stand-in for the TrueTime NTP library, which no registry serves: only the members the app calls.
 * The app builds TrueTime but never initializes it against an NTP server, so now() has no network
 * time to give and answers null, on which the app uses the device clock.
 */
public class TrueTime {
  private static final TrueTime INSTANCE = new TrueTime();

  public static TrueTime build() {
    return INSTANCE;
  }

  public TrueTime withLoggingEnabled(boolean enabled) {
    return this;
  }

  public TrueTime withSharedPreferencesCache(Context context) {
    return this;
  }

  public static Date now() {
    return null;
  }
}
