package com.melrizo.player.util;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Starts the libraries the app reports through (Firebase with Crashlytics).
 */
public class StartupHelper {
  private final Context context;

  public StartupHelper(Context context) {
    this.context = context;
  }

  public void init() {
    FirebaseApp.initializeApp(context);
  }
}
