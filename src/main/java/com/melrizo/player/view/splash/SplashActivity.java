/*
 * Runs the startup screen. onCreate may show a splash image, then opens either a password dialog
 * or the storage-permission step, and a correct password leads into that permission step. The
 * permission step ends in continueStartup, which either shows a countdown dialog or starts a delay
 * timer. The timer and countdown paths end by sending the device home or opening the web video
 * player, then finishing. The injected settings object supplies the rotation, the access-code flag
 * and the first-time flag. Two RxJava subscriptions hold the timers so onDestroy can dispose them.
 */
package com.melrizo.player.view.splash;

import injection.ActivityComponent;

import AppResources.ArrayIds;
import AppResources.BoolIds;
import AppResources.DrawableIds;
import AppResources.LayoutIds;
import AppResources.StringIds;
import AppResources.ViewIds;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.databinding.ActivitySplashBinding;
import app.device.AppPreferences;
import app.dialogs.CountdownDialog;

import com.melrizo.player.App;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.GlideLoader;
import com.melrizo.player.util.StringBinder;
import com.melrizo.player.view.base.DataActivity;
import com.melrizo.player.view.base.LoadingView;
import com.melrizo.player.view.video.WebVideoPlayerActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends DataActivity implements LoadingView, CountdownDialog.CountdownDialogListener {

    /**
     * Static, so the failure count is shared by every instance and kept for the life of the
     * process; the wrong entry that brings it to 4 finishes the activity.
     */
    private static int failedAttempts = 0;
    /**
     * Accepted codes, loaded from the passwords array resource each time the password dialog is
     * built.
     */
    String[] passwords;
    /**
     * Filled by SplashComponent.inject through SplashInjector; onCreate reads it, so injection
     * must have happened by then.
     */
    AppPreferences settings;
    /**
     * Holds the delay timer from continueStartup; disposed in onDestroy if still live.
     */
    private Disposable delaySubscription;
    /**
     * Holds the one-second countdown ticker; onConfirm, onSkip and the final tick dispose it, and
     * onDestroy disposes it if still live.
     */
    private Disposable countdownSubscription;
    private AlertDialog passwordDialog;
    private boolean waitingForPermission = false;
    /**
     * Seconds to wait before going home when no countdown is shown; onCreate replaces it with the
     * DELAY_TIME_KEY extra, which defaults to 2.
     */
    private int delaySeconds = 2;

    /**
     * Builds the splash component on top of the app-wide component; applyData later casts the
     * result back and injects it into this activity.
     */
    @Override
    protected ActivityComponent provideData() {
        return SplashComponent.builder()
                .splashModule(new SplashModule())
                .appComponent(App.getApp(this).getComponent())
                .build();
    }

    protected void injectComponent(ActivityComponent activityComponent) {
        activityComponent.inject(this);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_splash;
    }

    @Override
    public Class getViewModelClass() {
        return SplashViewModel.class;
    }

    @Override
    protected void applyData(Object data) {
        injectComponent((ActivityComponent) data);
    }

    /**
     * Cancel handler for the password dialog: closing it ends the splash screen without starting
     * anything.
     */
    private void exitOnCancel(DialogInterface dg, int which) {
        dg.cancel();
        finish();
    }

    /**
     * Compares the typed text against each accepted code ignoring case, so any single match
     * unlocks startup.
     */
    private void checkPassword(EditText passwordInput, View button) {
        String pwdInput = passwordInput.getText().toString();
        for (String pwd : passwords) {
            if (pwdInput.equalsIgnoreCase(pwd)) {
                passwordDialog.dismiss();
                requestStoragePermissions();
                // Turns the access-code flag off; onCreate only shows the password dialog while
                // isAccessCode() is true.
                settings.setAccessCode(false);
                return;
            }
        }
        // Example: starting from 0, three wrong entries each clear the field, and the fourth
        // raises the count to 4 and finishes the activity.
        failedAttempts++;
        if (failedAttempts >= 4) {
            finish();
        } else {
            passwordInput.setText("");
        }
    }

    /**
     * Confirm choice of the countdown dialog: stops the ticker, opens WebVideoPlayerActivity with
     * a fixed video address under PATH_VIDEO_KEY, and closes the splash screen.
     */
    @Override
    public void onConfirm() {
        countdownSubscription.dispose();
        Intent intent = new Intent(this, WebVideoPlayerActivity.class);
        intent.putExtra("PATH_VIDEO_KEY", "https://player.vimeo.com/video/230293189?autoplay=1");
        startActivity(intent);
        finish();
    }

    /**
     * Skip choice of the countdown dialog: stops the ticker, sends the device home and closes.
     */
    @Override
    public void onSkip() {
        countdownSubscription.dispose();
        DeviceUtils.goHome(this);
        finish();
    }

    /**
     * Runs in doOnNext before onCountdownTick sees the same tick, so the value shown is already
     * decremented; the one-element array lets both lambdas share a mutable counter.
     */
    private static void decrementCountdown(int[] counter, Long ignored) {
        counter[0]--;
    }

    /**
     * Example: starting from 14, the first tick after one second shows 13, and the fourteenth tick
     * shows 0, which dismisses the dialog, goes home and finishes.
     */
    private void onCountdownTick(CountdownDialog dlg, int[] counter, Long ignored) {
        dlg.updateCountdown(counter[0]);
        if (counter[0] == 0) {
            dlg.dismiss();
            DeviceUtils.goHome(this);
            finish();
            countdownSubscription.dispose();
        }
    }

    /**
     * End of the delay timer: go home and close the splash screen.
     */
    private void onDelayElapsed(Long ignored) {
        DeviceUtils.goHome(this);
        finish();
    }

    /**
     * Builds a non-cancelable password dialog whose only ways out are a correct code, the cancel
     * button, or too many failures.
     */
    private void showPasswordDialog() {
        passwords = getResources().getStringArray(ArrayIds.passwords);
        LayoutInflater li = LayoutInflater.from(this);
        View dialogView = li.inflate(LayoutIds.new_password_layout, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialogView);
        EditText passwordInput = dialogView.findViewById(ViewIds.confirmation_password_input);
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(getResources().getString(StringIds.ok_label), null)
                .setNegativeButton(getResources().getString(StringIds.cancel_label), (dialog,
                                                                                     id) -> exitOnCancel(dialog, id));
        final AlertDialog alertDialog = alertDialogBuilder.create();
        passwordDialog = alertDialog;
        alertDialog.setCancelable(false);
        alertDialog.show();

        // Bound after show() because getButton returns null before that; a listener set here also
        // keeps the dialog open on a wrong code instead of letting it auto-dismiss.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> checkPassword(passwordInput, v));
    }

    /**
     * Picks one of two bundled drawables depending on DeviceUtils.isLocalFile(rotation) and loads
     * it with both caches off, so the image is decoded fresh each time.
     */
    private void showSplashImage(String rotation) {
        int resId = DeviceUtils.isLocalFile(rotation) ? DrawableIds.device_default_360p :
                DrawableIds.default_online;
        ((ActivitySplashBinding) binding).splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GlideLoader.with(this)
                .load(resId)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).into(((ActivitySplashBinding) binding).splashImage);
    }

    /**
     * Shows the countdown dialog with this activity as its listener for onConfirm and onSkip, then
     * starts the ticker that drives it.
     */
    private void showCountdownDialog() {
        CountdownDialog dlg = new CountdownDialog(this, true, this, settings.getRotation());
        dlg.show();
        int[] timer = {14};
        // Ticks once per second until the countdown reaches zero
        countdownSubscription = Observable.interval(1L, TimeUnit
                .SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(c -> decrementCountdown(timer, c))
                .subscribe(c -> this.onCountdownTick(dlg, timer, c));
    }

    /**
     * Only when the storage-download boolean resource is true, collects every storage permission
     * not yet held and requests them together with code 102; continueStartup then runs from
     * onRequestPermissionsResult instead of here. If nothing is missing, or the resource is false,
     * startup continues at once.
     */
    private void requestStoragePermissions() {
        boolean useStoragePermission = getResources().getBoolean(BoolIds.VLC_download_supported);
        if (useStoragePermission) {
            List<String> permissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission
                    .READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // Android 11+ also needs all-files access
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                    !android.os.Environment.isExternalStorageManager()) {
                permissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            }
            if (!permissions.isEmpty()) {
                waitingForPermission = true;
                String[] array = new String[permissions.size()];
                permissions.toArray(array);
                ActivityCompat.requestPermissions(this, array, 102);
                return; // Wait for result
            }
        }
        continueStartup();
    }

    private void continueStartup() {
        boolean countdownStartup = getResources().getBoolean(BoolIds.countdown_startup);
        boolean isShowingDialog = getResources().getBoolean(BoolIds.toggle_device_not_configured);
        boolean isFirstTime = getResources().getBoolean(BoolIds.show_countdown_dialog);
        // Example: show_countdown_dialog true, isFirstTime() false, countdown_startup false and
        // toggle_device_not_configured true gives the countdown; any other mix starts the delay
        // timer.
        if (isFirstTime && !settings.isFirstTime() && !countdownStartup && isShowingDialog) {
            showCountdownDialog();
        } else {
            // With no subscribeOn, Single.timer fires on its default computation scheduler; the
            // result is moved to the main thread before going home and finishing.
            delaySubscription = Single.timer(delaySeconds, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onDelayElapsed);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            delaySeconds = intent.getIntExtra("DELAY_TIME_KEY", 2);
        }

        // The rotation both lays out the rotation text and picks the splash drawable.
        final String rotation = settings.getRotation();
        StringBinder.applyRotationLayout(((ActivitySplashBinding) binding).rotationText, rotation);

        boolean countdownStartup = getResources().getBoolean(BoolIds.countdown_startup);
        // The image is hidden when countdown_startup or device_find_no_image is true, and loading
        // is skipped only in that case.
        boolean hideImage = countdownStartup || getResources().getBoolean(BoolIds.device_find_no_image);
        ((ActivitySplashBinding) binding).splashImage.setVisibility(hideImage ? View.GONE : View.VISIBLE);
        if (!hideImage) showSplashImage(rotation);
        // Access-code mode puts the password dialog in front of the permission step.
        if (settings.isAccessCode()) {
            showPasswordDialog();
        } else {
            requestStoragePermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ((ActivitySplashBinding) binding).splashImage.release();

        // Either timer may still be pending when the activity goes away; disposing it stops a
        // later callback from calling goHome or finish on a destroyed activity.
        if (delaySubscription != null && !delaySubscription.isDisposed()) {
            delaySubscription.dispose();
        }
        if (countdownSubscription != null && !countdownSubscription.isDisposed()) {
            countdownSubscription.dispose();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the matching request code is handled, and denied permissions don't stop startup.
        if (requestCode == 102) {
            waitingForPermission = false;
            // Regardless of result, proceed to countdown/startup
            continueStartup();
        }
    }
}
