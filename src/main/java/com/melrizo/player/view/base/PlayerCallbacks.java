/*
 * Contract for a player screen that shows loading, resets, runs transitions and handles key codes.
 */
package com.melrizo.player.view.base;

public interface PlayerCallbacks extends LoadingView {
    void reset();
    boolean requestTransition(boolean fromKiosk, boolean reset);
    void applyTransition(boolean forward, boolean instant);
    boolean handleKeyCode(int keyCode);
}
