/*
 * Writes the preferences straight into the package-visible settings field of SplashActivity.
 */
package com.melrizo.player.view.splash;

import app.device.AppPreferences;

public abstract class SplashInjector {
    public static void injectSettings(SplashActivity activity, AppPreferences settings) {
        activity.settings = settings;
    }
}
