/*
 * Empty; SplashComponent.Builder only null-checks an instance and keeps nothing.
 */
package com.melrizo.player.view.splash;

class SplashModule {
}
