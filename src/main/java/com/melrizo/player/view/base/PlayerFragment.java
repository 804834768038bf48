/*
 * Base for player screens. A static factory picks the fragment subclass that matches a given
 * PlayerData. getPlayer builds a single ExoPlayer on demand through the host MainActivity's
 * loader, and onDestroy releases it. The kiosk listener switches the host activity's immersive
 * mode and requests a transition whenever the kiosk view is shown or hidden. The paused flag, set
 * in onDestroy, stops getPlayer from building a new player after that.
 */
package com.melrizo.player.view.base;

import android.os.Bundle;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ExoPlayer;

import com.melrizo.player.view.display.DisplayFragment;
import com.melrizo.player.view.main.KioskView;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.DisplayStandaloneData;
import com.melrizo.player.vo.KioskAsset;
import com.melrizo.player.vo.PlayerData;
import com.melrizo.player.vo.SplitScreenAsset;

import app.splitscreen.SplitScreenFragment;
import standalone.StandaloneFragment;

public abstract class PlayerFragment<B extends ViewDataBinding,
        VM extends BaseViewModel,
        Component,
        Data extends PlayerData>
        extends DataFragment<B, VM, Component>
        implements PlayerCallbacks {

    /**
     * False from onCreate and true from onDestroy onward; getPlayer checks it so no player is
     * built after release.
     */
    private boolean paused;
    private ExoPlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paused = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        paused = true;
        releasePlayer();
    }

    private void releasePlayer() {
        try {
            // Errors from release are swallowed, and the finally block always clears the field, so
            // a failed release never leaves the old player in place.
            if (player != null) {
                player.release();
            }
        } catch (Exception e) {
            // Do nothing
        } finally {
            player = null;
        }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        KioskView kioskView = getKioskView();
        if (kioskView != null) {
            kioskView.setEvent(new KioskView.KioskListener() {
                @Override
                public void onKioskShown(KioskAsset asset) {
                    if (activity != null) {
                        activity.enterImmersiveMode();
                    }
                    // fromKiosk is true when the kiosk appears and false when it hides; reset is
                    // false in both cases.
                    requestTransition(true, false);
                }

                @Override
                public void onKioskHidden(KioskAsset asset) {
                    if (activity != null) {
                        activity.exitImmersiveMode();
                    }
                    requestTransition(false, false);
                }
            });
        }
    }

    protected void stopKioskIfVisible() {
        KioskView kioskView = getKioskView();
        if (kioskView != null) {
            // Sends a tap only while the kiosk is active and leaves an inactive kiosk untouched.
            if (kioskView.isKioskActive()) {
                kioskView.onTap();
            }
        }
    }

    public abstract String getPlayerName();

    public abstract KioskView getKioskView();

    public ExoPlayer getPlayer() {
        // Returns null when there is no context, after onDestroy, or while the fragment is being
        // removed.
        if (getContext() == null || paused || isRemoving()) {
            return null;
        }
        if (player == null) {
            FragmentActivity activity = getActivity();
            // Only a MainActivity host can build a player; under any other host this keeps
            // returning null.
            if (activity instanceof MainActivity) {
                player = ((MainActivity) activity).loader.createPlayer(getContext());
            }
        }
        return player;
    }

    public abstract boolean isPlaybackStarted();

    public abstract long getScheduleId();

    public static PlayerFragment create(PlayerData data,
                                        boolean screenshotRequested,
                                        boolean hasVideo) {
        if (data != null) {
            // The checks run in order, split screen first, then display, then standalone, which
            // matters if a data object matches more than one type; null or an unmatched type
            // returns null.
            if (data instanceof SplitScreenAsset) {
                // screenshotRequested is not passed on this branch, and the last argument is a
                // fixed 0.
                return SplitScreenFragment.newInstance((SplitScreenAsset) data, hasVideo, 0);
            } else if (data instanceof DisplayData) {
                return DisplayFragment.newInstance(
                        (DisplayData) data,
                        screenshotRequested, hasVideo);
            } else if (data instanceof DisplayStandaloneData) {
                return new StandaloneFragment();
            }
        }
        return null;
    }

    public abstract void applyConfig(AppConfig config);

    protected void showDefaultKiosk() {
        // Passes a newly constructed KioskAsset with instant set to false.
        showKiosk(new KioskAsset(), false);
    }

    protected void showKiosk(KioskAsset kiosk, boolean instant) {
        KioskView kioskView = getKioskView();
        if (kioskView != null) {
            kioskView.updateAsset(kiosk, instant);
        }
    }
}
