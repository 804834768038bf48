package com.melrizo.player.view.splash;

import com.melrizo.player.view.base.ActivityViewModel;

/**
 * The splash screen's view model; the screen keeps no state of its own in it.
 */
public class SplashViewModel extends ActivityViewModel<SplashActivity> {
}
