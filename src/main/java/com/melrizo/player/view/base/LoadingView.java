/*
 * Lifecycle owner that can show and hide a loading indicator.
 */
package com.melrizo.player.view.base;

import androidx.lifecycle.LifecycleOwner;

public interface LoadingView extends LifecycleOwner {
    void showLoading();
    void hideLoading();
}
