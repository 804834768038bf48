/*
 * Base activity that inflates its layout through data binding, shows over the lock screen, keeps
 * the screen on, and implements LoadingView with a single non-cancelable progress dialog. onCreate
 * sets up the lock-screen behaviour before it binds the layout from getLayoutId, and onDestroy
 * unbinds the layout. The immersive field records which of the two system UI modes was applied
 * last.
 */
package com.melrizo.player.view.base;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melrizo.player.App;

import AppResources.StringIds;

public abstract class BindingActivity extends AppCompatActivity
        implements LoadingView {

    protected ViewDataBinding binding;
    protected boolean immersive;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 27 these activity methods handle showing over the lock screen and waking the
        // screen; the window flags added in onAttachedToWindow apply on every release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // Asks the system to dismiss the keyguard; the empty callback ignores success, failure
            // and cancellation.
            keyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() { });
        }

        binding = DataBindingUtil.setContentView(this, getLayoutId());
        // Lets LiveData used in binding expressions follow this activity's lifecycle.
        binding.setLifecycleOwner(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the dialog on pause so it is not left showing over a window that is leaving
        // the screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        binding.unbind();
    }

    /**
     * Lays content out behind the status and navigation bars and leaves both bars visible.
     */
    public void enterImmersiveMode() {
        immersive = true;
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * On top of the layout flags, hides both bars with sticky immersive behaviour, so a swipe
     * shows them only for a short time.
     */
    public void exitImmersiveMode() {
        immersive = false;
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Get application
     */
    public App getApp() {
        return (App) getApplication();
    }

    /**
     * Get this screen's layout id
     *
     * @return Layout id
     */
    protected abstract int getLayoutId();

    @Override
    public void showLoading() {
        try {
            // The dialog is created once and reused by later calls; setCancelable(false) stops the
            // back key from closing it.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this,
                        null,
                        getString(StringIds.loadingMessage));
                progressDialog.setCancelable(false);
            } else {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
