/*
 * Hosts the player screen. It gets its view model by injection, swaps player fragments in and out
 * of one container, and runs a side drawer of settings whose item clicks either toggle preferences
 * or open dialogs. Lifecycle callbacks come in pairs: onStart schedules a network-bound periodic
 * worker, the daily reboot scheduler, an SD-card receiver and an idle reload timer, and onStop
 * tears each of them down, while onCreate and onDestroy do the same for the drawer, the sync play
 * controller and Rx subscriptions. Session and serial messages arrive through messageRouter and
 * are dropped while the screen is stopped. A lockdown flag from the device record locks the drawer
 * and swallows back until lockdownGuard reports the password was cleared.
 */
package com.melrizo.player.view.main;

import app.ui.PlayerFragmentManager;

import app.player.ui.ClockOverlayFragment;
import app.player.ui.MainComponent;
import app.player.ui.MainViewModelCreator;
import app.player.ui.PlayerErrorHandler;
import app.player.ui.PlayerView;
import app.player.ui.SettingsMenuAdapter;

import app.splitscreen.SplitScreenFragment;

import app.connectivity.ConnectivityFragment;
import app.connectivity.DeviceState;

import app.device.AppPreferences;

import app.device.api.ServerDomainManager;
import app.device.api.ServerOverride;

import app.dialogs.AutoUpdateDialog;
import app.dialogs.AutoUpdateTimePickerDialog;
import app.dialogs.BuildConfigDialog;
import app.dialogs.EveryHourDialog;
import app.dialogs.ConfirmDialog;
import app.dialogs.CountdownDialog;
import dialogs.LicenseDialog;
import dialogs.MessageDialog;
import app.dialogs.PlaybackModeDialog;
import dialogs.ResolutionDialog;
import app.dialogs.SerialPortDialog;
import app.dialogs.StorageDialog;
import app.dialogs.SyncHostDialog;
import app.dialogs.SyncIntervalDialog;
import app.dialogs.SyncOptionDialog;
import dialogs.TabSelectDialog;

import AppResources.AppController;
import com.melrizo.player.R;

import fragments.FragmentTransactions;
import store.AutoUpdateStore;
import resume.ResumeStore;
import api.ApiService;
import app.dialogs.ScreenDialog;
import syncplay.SyncPlayController;
import rating.RateDialogFragment;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.melrizo.player.App;
import com.melrizo.player.util.AddressFormatter;
import com.melrizo.player.util.AppUtils;
import com.melrizo.player.util.AutoPairUtils;
import com.melrizo.player.util.ConnectionRetryHandler;
import com.melrizo.player.util.DailyRebootScheduler;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.KioskMessageRouter;
import com.melrizo.player.util.Logger;
import com.melrizo.player.util.StringBinder;
import com.melrizo.player.util.synctime.client.Host;
import com.melrizo.player.view.base.PermissionDataActivity;
import com.melrizo.player.view.base.PlayerCallbacks;
import com.melrizo.player.view.base.PlayerFragment;
import com.melrizo.player.view.display.DisplayFragment;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.AutoUpdate;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.ErrorObject;
import com.melrizo.player.vo.KioskPlayer;
import com.melrizo.player.vo.KioskSession;
import com.melrizo.player.vo.PlayerData;
import com.melrizo.player.vo.PowerByMelriZo;
import com.melrizo.player.vo.Resource;
import com.melrizo.player.vo.UserExitType;

import databinding.ActivityMainBinding;
import databinding.MainStateObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the view contract the view model calls into, plus listeners for the drawer list, the
 * dialogs and the kiosk message router; run() is what onWindowFocusChanged posts on handler.
 */
public class MainActivity extends PermissionDataActivity implements PlayerView,
        AdapterView.OnItemClickListener, BuildConfigDialog.ConfigListener,
        SyncOptionDialog.SyncOptionDialogListener,
        PlaybackModeDialog.ModeListener,
        SyncHostDialog.SyncHostDialogListener,
        KioskMessageRouter.SessionListener,
        ScreenDialog.ScreenDialogListener,
        SyncIntervalDialog.SyncIntervalDialogListener,
        KioskMessageRouter.ComWriter {

    /**
     * Request code for the overlay-permission settings screen opened in requestOverlayPermission;
     * onActivityResult matches on it to refresh the drawer and restart the reboot scheduler.
     */
    private static final int SHOW_PROOFOFPLAY = 999;
    /**
     * Serves both as the tag on the periodic work request and as the prefix of its unique name, so
     * cancelAllWorkByTag reaches requests enqueued under any session's name.
     */
    private static final String PERIODIC_WORKER = "PeriodicIntervalWorker";
    /**
     * Every replace into playerContainer reuses this tag, so the area holds one tracked player
     * fragment at a time.
     */
    private static final String TAG_PLAYER = "MainPlayerTag";

    private CustomDrawerLayout drawerLayout;
    private ListView listView;

    /**
     * Carries the answer of the first-run countdown: true turns auto start on, false leaves it
     * off. A PublishSubject only delivers to subscribers already attached when it emits.
     */
    private final PublishSubject<Boolean> resultSubject = PublishSubject.create();
    /**
     * Ticker of the 45-second countdown; disposed when it reaches zero or when the dialog calls
     * onConfirm or onSkip.
     */
    private Disposable pendingDisposable;
    /**
     * Holds subscriptions made during onCreate; disposed in onDestroy.
     */
    private CompositeDisposable disposableBag;
    /**
     * Built while the activity is constructed on the main thread, so runnables posted to it run
     * there.
     */
    private final Handler handler = new Handler();
    private SettingsMenuAdapter listAdapter;
    private MainStateObserver stateObserver;
    private TimePickerDialog timePickerDialog;
    /**
     * Password prompt used while locked down; onStop resets it and its callback unlocks and opens
     * the drawer.
     */
    private ConnectionRetryHandler lockdownGuard;
    private ViewDataBinding viewDataBinding;

    MainViewModel viewModel;
    AppPreferences appSettings;
    AutoUpdateStore dialogHelper;
    ApiService schedulers;
    AppController exitReporter;
    ServerDomainManager syncProvider;

    /**
     * Mirrors device.feature.lockdown from the last showDevice call; while true the drawer is
     * locked closed, menu keys ask for the password and back does nothing.
     */
    private boolean isLockedDown;
    /**
     * The one image dialog that showImage reuses and onRetry dismisses.
     */
    private MessageDialog activeDialog;
    private BackgroundMusicView backgroundMusicView;
    public PlayerFragmentManager kioskController;
    private Disposable idleTimerDisposable;
    /**
     * True between onStart and onStop; delayed callbacks and router messages check it so they do
     * nothing on a stopped screen.
     */
    private boolean isStarted;
    /**
     * Uptime at creation, later stamped into the report by getPlayerSettings;
     * SystemClock.uptimeMillis does not advance during deep sleep.
     */
    private long startUptime;
    private final DailyRebootScheduler scheduleSettings = new DailyRebootScheduler();
    public final KioskMessageRouter messageRouter = new KioskMessageRouter();
    /**
     * Pending debounce timer for SD-card events, disposed in onStop.
     */
    private Disposable delayedDisposable;
    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only mount and unmount are passed on; a null action or any other action is ignored.
            if (action != null && (action.equals(Intent.ACTION_MEDIA_MOUNTED) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED))) {
                Logger.log("MainActivity::sdCardStateReceiver");
                scheduleSdCardRefresh(action);
            }
        }
    };
    /**
     * Set when the camera permission prompt is raised and cleared when its result arrives.
     */
    private boolean isPermissionRequested = false;
    public final PlayerErrorHandler loader = new PlayerErrorHandler();

    /**
     * Debounces storage events: each new event cancels the pending one and waits 2 seconds. A
     * mount at 0 s followed by an unmount at 1 s therefore reaches the view model once, as the
     * unmount, at 3 s. The action is dropped if the screen stopped in the meantime.
     */
    private void scheduleSdCardRefresh(String action) {
        if (delayedDisposable != null) {
            delayedDisposable.dispose();
        }
        delayedDisposable = Single.timer(2L, TimeUnit.SECONDS)
                .observeOn(schedulers.mainThread())
                .subscribe(delayed -> {
                    if (isStarted) {
                        viewModel.onMediaAction(action);
                    }
                });
    }

    /**
     * The music helpers forward to backgroundMusicView, which setupDrawer takes from the binding
     * during onCreate.
     */
    public void setMusicTrack(String url) {
        backgroundMusicView.playUrl(url);
    }

    public void hideMusicView() {
        backgroundMusicView.stop();
    }

    public void playBackgroundMusicFile(String path) {
        backgroundMusicView.playFile(path);
    }

    public void resumeBackgroundMusic() {
        backgroundMusicView.resume();
    }

    public void stopBackgroundMusic() {
        backgroundMusicView.stop();
    }

    public void pauseBackgroundMusic() {
        backgroundMusicView.pause();
    }

    public void setMusicVolume(String volume) {
        backgroundMusicView.setVolume(volume);
    }

    public boolean isMusicPlaying() {
        return backgroundMusicView.isPlaying();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void applyData(Object data) {
        // Expects the object built by provideData; anything other than a MainComponent fails the
        // cast.
        injectComponent((MainComponent) data);
    }

    @Override
    protected MainComponent provideData() {
        // Builds the injector from the app-wide component plus a view model module bound to this
        // activity.
        return DaggerMainActivityComponent.builder()
                .setViewModelModule(new MainViewModelCreator(this))
                .setDependencies(App.getApp(this).getComponent())
                .build();
    }

    protected void injectComponent(MainComponent component) {
        component.inject(this);
    }

    @Override
    protected MainViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Shared OK handler for the admin-only message in the reset-data branch.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Positive button of the reset-data warning; wipes the device through resetData.
     */
    private void onConfirmExit(DialogInterface dialog, int which) {
        resetData();
    }

    /**
     * Left empty because AlertDialog dismisses itself after any button click.
     */
    private static void onCancelDialog(DialogInterface dialog, int which) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // viewModel is read right below, so injection must be complete once super.onCreate
        // returns.
        super.onCreate(savedInstanceState);
        viewDataBinding = binding;

        Logger.log("MainActivity::onCreate " + viewModel.sessionId);

        AutoPairUtils.applyAutoPairConfig();

        // Kiosk session fragments live in the same playerContainer that player fragments replace,
        // which is why cleanupPlayer clears kioskController before every swap.
        kioskController = new PlayerFragmentManager(getSupportFragmentManager(), ((ActivityMainBinding) viewDataBinding).playerContainer);
        messageRouter.setSessionListener(this);
        messageRouter.setComWriter(this);

        requestOverlayPermission();

        // Kept for getPlayerSettings as the screen's start time.
        startUptime = SystemClock.uptimeMillis();
        ((ActivityMainBinding) viewDataBinding).setViewModel(viewModel);
        ((ActivityMainBinding) viewDataBinding).setActivity(this);
        // Must exist before checkNetworkAndPrompt adds the countdown subscription to it.
        if (disposableBag == null) {
            disposableBag = new CompositeDisposable();
        }
        // Creates listAdapter, listView and backgroundMusicView, which the observers and handlers
        // registered later rely on.
        setupDrawer();

        // Auto-pair builds may show the first-run countdown; other builds set the first-run flag
        // and auto start directly, without asking.
        boolean isAutoPair = getResources().getBoolean(R.bool.auto_pair);
        if (isAutoPair) {
            checkNetworkAndPrompt();
        } else if (!appSettings.isFirstTime()) {
            appSettings.setFirstTime(true);
            appSettings.setAutoStart(true);
        }

        exitImmersiveMode();
        // The listener calls exitImmersiveMode again whenever the system bars reappear.
        setSystemUiListener();
        // When launched with the KEEP_ON_TOP action, a long toast tells the user the app is
        // running in the foreground.
        if ("KEEP_ON_TOP".equals(getIntent().getAction())) {
            Toast.makeText(this, R.string.app_is_running_in_foreground, Toast.LENGTH_LONG).show();
        }

        // Keeps the drawer's playing indicator in step with the view model.
        viewModel.playingState.observe(this, this::onAdapterFlagChanged);

        // Needs the injected schedulers and appSettings; its callback runs onLockdownCleared.
        lockdownGuard = new ConnectionRetryHandler(this, schedulers, appSettings);
        lockdownGuard.setCallback(this::onLockdownCleared);
        viewModel.syncPlayController.attach(this, ((ActivityMainBinding) viewDataBinding).cameraPreview, this);

        // Observation is tied to this activity's lifecycle and keyed by the session-specific work
        // name, so only this session's worker is watched.
        observePeriodicWork();
    }

    private void observePeriodicWork() {
        WorkManager.getInstance(this).getWorkInfosForUniqueWorkLiveData(getPeriodicWorkName())
                .observe(this, this::onWorkStateChanged);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log("MainActivity::onNewIntent " + viewModel.sessionId);
    }

    /**
     * Redraws the drawer so rows that depend on the playing state update.
     */
    private void onAdapterFlagChanged(Boolean isStarted) {
        if (listAdapter != null) {
            listAdapter.setPlaying(isStarted);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log("MainActivity::onStart " + viewModel.sessionId);
        // Set before the worker, scheduler and timer start, so their first callbacks see a started
        // screen.
        isStarted = true;
        // Each start replaces the worker with a freshly scheduled one.
        schedulePeriodicWorker();
        scheduleSettings.start();
        registerMediaReceiver();
        startIdleTimer();
        // With no fragment attached nothing is playing, so the view model decides whether to bring
        // content back.
        if (getSupportFragmentManager().getFragments().isEmpty()) {
            viewModel.restartAppIfNeeded();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("MainActivity::onResume " + viewModel.sessionId);
    }

    public void finishActivity() {
        finish();
    }

    /**
     * Without a launch intent to restart the process with, the screen restarts itself.
     */
    public void onRestartApp() {
        recreate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log("MainActivity::onPause " + viewModel.sessionId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log("MainActivity::onStop " + viewModel.sessionId);
        // Cleared first so debounce, idle-timer and router callbacks still queued stop acting.
        isStarted = false;
        // Drops any pending run() so it cannot fire on a stopped screen.
        handler.removeCallbacks(this);
        lockdownGuard.reset();
        scheduleSettings.stop();
        cancelPeriodicWork();
        hideMusicView();
        // Balances registerMediaReceiver from onStart; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay paired.
        unregisterReceiver(mediaReceiver);
        if (delayedDisposable != null) {
            delayedDisposable.dispose();
            delayedDisposable = null;
        }
        // Stops the reload timer; onStart builds a new one.
        cancelIdleTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("MainActivity::onDestroy " + viewModel.sessionId);
        // Undoes the add in setupDrawer so the view model's observer list stops holding this
        // activity's root view.
        viewModel.stateObservers.remove(stateObserver);
        removeSystemUiListener();
        enterImmersiveMode();
        kioskController.clear();
        viewModel.syncPlayController.release();
        // Also stops any first-run countdown subscription still waiting for an answer.
        if (disposableBag != null) {
            disposableBag.dispose();
        }
        if (pendingDisposable != null) {
            pendingDisposable.dispose();
        }
        App.getInstance().webViewHelper.resetFailures();
        // Paired with observePeriodicWork in onCreate.
        removeWorkObserver();
    }

    @Override
    public void onTrimMemory(int level) {
        Logger.log("MainActivity::onTrimMemory " + level);
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        Logger.log("MainActivity::onLowMemory");
        super.onLowMemory();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Logger.log("MainActivity::onUserLeaveHint " + viewModel.sessionId);
        // Records, for the exit report, that the user left the screen by a leave hint.
        exitReporter.setUserExitType(UserExitType.LEAVE_HINT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.log("MainActivity::onSaveInstanceState");
        // Fragment state is recorded before the framework's own save; onRestoreInstanceState reads
        // the same flag to decide whether to restart content.
        FragmentTransactions.saveState(getSupportFragmentManager());
        super.onSaveInstanceState(outState);

        if (viewModel != null) {
            viewModel.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.log("MainActivity::onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);

        // Restarts only when FragmentTransactions recorded saved state for this fragment manager.
        if (viewModel != null && FragmentTransactions.isStateSaved(getSupportFragmentManager())) {
            viewModel.restartAppIfNeeded();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the view model rebuild content for the new configuration.
        viewModel.restartAppIfNeeded();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Removing before posting keeps at most one pending run(), which calls exitImmersiveMode 1
        // s after focus returns; losing focus cancels it.
        if (hasFocus) {
            handler.removeCallbacks(this);
            handler.postDelayed(this, 1000L);
        } else {
            handler.removeCallbacks(this);
        }
    }

    private void setSystemUiListener() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                visibility -> {
                    // Reacts only when the fullscreen flag has been cleared, meaning the system
                    // bars came back, and only while the base class's immersive field is false.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        if (!immersive)
                            exitImmersiveMode();
                    }
                });
    }

    private void removeSystemUiListener() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
    }

    private void removeWorkObserver() {
        WorkManager.getInstance(this).getWorkInfosForUniqueWorkLiveData(getPeriodicWorkName()).removeObservers(this);
    }

    /**
     * Looks only at the first WorkInfo; when it is RUNNING on a started, non-finishing screen, the
     * view model checks the app is still working and is told whether fragment state is saved.
     */
    private void onWorkStateChanged(List<WorkInfo> workInfos) {
        if (isStarted && !isFinishing() && !workInfos.isEmpty() &&
            workInfos.get(0).getState() == WorkInfo.State.RUNNING) {
                if (viewModel != null)
                    viewModel.checkAndRecoverAppWorking(FragmentTransactions.isStateSaved(getSupportFragmentManager()));
            }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are intercepted; every key-up goes straight to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                // With the drawer closed these keys open it, or ask for the lockdown password, and
                // are consumed. With the drawer open they break out to the default handling,
                // because onFragmentKey refuses while the drawer is open.
                case KeyEvent.KEYCODE_BUTTON_SELECT: {
                    if (!drawerLayout.isDrawerOpen(Gravity.START)) {
                        checkLockdownPasswordOrOpenDrawer();
                        return true;
                    }
                    break;
                }
                // Escape starts the password prompt only while locked down and with the device's
                // feature block known; the key is still offered to the player fragment afterwards.
                case KeyEvent.KEYCODE_ESCAPE: {
                    if (isLockedDown) {
                        Device device = viewModel.getDevice();
                        if (device != null && device.feature != null) {
                            lockdownGuard.startRetry(device.feature.lockdownPassword);
                        }
                    }
                    break;
                }
                // Menu toggles the drawer and is always consumed.
                case KeyEvent.KEYCODE_MENU: {
                    if (!drawerLayout.isDrawerOpen(Gravity.START)) {
                        checkLockdownPasswordOrOpenDrawer();
                    } else {
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                    return true;
                }
            }
            // Any other key-down reaches the player fragment; if the fragment handles it, the
            // event stops here.
            if (onFragmentKey(event.getKeyCode()))
                return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns false while the drawer is open or when the fragment in playerContainer does not
     * implement PlayerCallbacks, so the key takes the default path.
     */
    public boolean onFragmentKey(int keyCode) {
        if (!drawerLayout.isDrawerOpen(Gravity.START)) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(((ActivityMainBinding) viewDataBinding).playerContainer.getId());
            if (fragment instanceof PlayerCallbacks) {
                return ((PlayerCallbacks) fragment).handleKeyCode(keyCode);
            }
        }
        return false;
    }

    /**
     * Locked down with a device feature block present gives the password prompt; otherwise the
     * drawer opens directly, including while the device or its feature block is still null.
     */
    private void checkLockdownPasswordOrOpenDrawer() {
        Device device = viewModel.getDevice();
        if (isLockedDown && device != null && device.feature != null) {
            lockdownGuard.startRetry(device.feature.lockdownPassword);
        } else {
            openDrawerAndFocus();
        }
    }

    @Override
    public void playMedia(String channelId, boolean sound, String mediaVolume) {
        Logger.log("MainActivity::savePower");
        // Clears the player area first, then shows a ClockOverlayFragment for the channel with the
        // given sound flag and volume string.
        cleanupPlayer();

        ClockOverlayFragment fragment = ClockOverlayFragment.newInstance(channelId, sound, mediaVolume);
        FragmentTransactions.replace(getSupportFragmentManager(), fragment, TAG_PLAYER, ((ActivityMainBinding) viewDataBinding).playerContainer.getId());
    }

    @Override
    public void showContent(boolean proxyMode, PlayerData data, PowerByMelriZo powerByMelriZo) {
        Logger.log("MainActivity::setupPlayer");
        cleanupPlayer();
        PlayerFragment playerFragment = PlayerFragment.create(data, proxyMode, true);
        // create may return null; the area then stays empty after cleanupPlayer, and the
        // powered-by view stays hidden.
        if (playerFragment != null) {
            FragmentTransactions.replace(getSupportFragmentManager(), playerFragment, TAG_PLAYER, ((ActivityMainBinding) viewDataBinding).playerContainer.getId());
            ((ActivityMainBinding) viewDataBinding).poweredByView.bind(powerByMelriZo, appSettings.getRotation());
        }
    }

    /**
     * Shared by every content swap: resets web view failure counts, removes kiosk session
     * fragments, dismisses any dialog fragment tagged "DialogTag" (the connectivity and rate
     * dialogs use that tag) and hides the powered-by view.
     */
    private void cleanupPlayer() {
        if (immersive)
            exitImmersiveMode();
        App.getInstance().webViewHelper.resetFailures();
        kioskController.clear();
        FragmentTransactions.dismiss(getSupportFragmentManager(), "DialogTag");
        ((ActivityMainBinding) viewDataBinding).poweredByView.hide();
    }

    @Override
    public void reloadPlayer() {
        Logger.log("MainActivity::inactiveAccount");
        cleanupPlayer();
        // Same cleanup, then a MainVideoFragment takes the player area.
        FragmentTransactions.replace(getSupportFragmentManager(), new MainVideoFragment(), TAG_PLAYER, ((ActivityMainBinding) viewDataBinding).playerContainer.getId());
    }

    @Override
    public void stopPlayback() {
        if (viewModel != null) {
            viewModel.restartAppIfNeeded();
        }
    }

    @Override
    public void showUrl(String url) {
        ((ActivityMainBinding) viewDataBinding).contentLayout.webView.loadUrl(url);
    }

    @Override
    public void showImage(String url, boolean fill) {
        // Updates a dialog that is already showing instead of stacking a second one; otherwise a
        // new dialog is built whose exit listener calls exitApp.
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.update(url, getString(R.string.team_link), fill);
        } else {
            activeDialog = new MessageDialog(this, url, getString(R.string.team_link), fill);
            activeDialog.setOnExitListener(this::exitApp);
            activeDialog.show();
        }
    }

    @Override
    public void hideOverlay() {
        ((ActivityMainBinding) viewDataBinding).contentLayout.webView.release();
    }

    @Override
    public void setLoading(boolean loading) {
        listAdapter.setSyncPlayChecked(loading);
    }

    @Override
    public void onRetry() {
        // Dropping the reference makes the next showImage build a new dialog.
        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }
    }

    /**
     * Runs on the main thread after decrementCounter has already lowered the count. Starting from
     * 45, the first tick shows 44, and the 45th tick shows 0, emits true, closes the dialog and
     * stops the ticker.
     */
    private void onCountdownTick(CountdownDialog dialog, int[] secondsRemaining, Long tick) {
        dialog.updateCountdown(secondsRemaining[0]);
        if (secondsRemaining[0] == 0) {
            resultSubject.onNext(true);
            dialog.dismiss();
            pendingDisposable.dispose();
        }
    }

    /**
     * Runs in doOnNext before onCountdownTick for the same tick; the one-element array lets both
     * lambdas share the changing count.
     */
    private static void decrementCounter(int[] secondsRemaining, Long tick) {
        secondsRemaining[0]--;
    }

    @Override
    public void onConfirm() {
        // Answering false through onConfirm makes onUpdateConfirmed turn auto start off; onSkip
        // answers true. Disposing the ticker prevents a later automatic true.
        resultSubject.onNext(false);
        pendingDisposable.dispose();
    }

    @Override
    public void onSkip() {
        resultSubject.onNext(true);
        pendingDisposable.dispose();
    }

    @Override
    public void showNoContent() {
        Logger.log("MainActivity::noAssignment");
        cleanupPlayer();
    }

    @Override
    public void setScreenOn(boolean on) {
        listAdapter.setAutoPlayChecked(on);
    }

    @Override
    public void showDevice(Device device) {
        // A missing feature block counts as unlocked. The lock state is reapplied only when it
        // changes, so repeated device refreshes do not toggle lock task mode again.
        boolean isLockdown = device.feature != null && device.feature.lockdown;
        if (isLockdown != isLockedDown) {
            updateLockdownState(isLockdown);
        }
        listAdapter.bindDevice(device);
    }

    public void updateLockdownState(boolean isLockdown) {
        isLockedDown = isLockdown;
        boolean isHasEsperSDK = appSettings.isEsper();
        Logger.log("MainActivity::updateLockdownState isLocked: " + isLockdown + ", isHasEsperSDK: " + isHasEsperSDK);
        // Lock task is switched only when appSettings.isEsper() is false and the isLockTask
        // resource is true; otherwise only the drawer lock follows the flag.
        if (!isHasEsperSDK && getResources().getBoolean(R.bool.isLockTask)) {
            if (isLockedDown) {
                AppUtils.startLockTaskIfPermitted(this);
            } else {
                AppUtils.stopLockTaskIfPermitted(this);
            }
        }

        // drawerLayout is null only before setupDrawer has run.
        if (drawerLayout != null) {
            if (isLockedDown) {
                // locked closed
                drawerLayout.setDrawerLockMode(1);
            } else {
                // unlocked
                drawerLayout.setDrawerLockMode(0);
            }
        }
    }

    /**
     * Subscriber of resultSubject: marks first-run handling done, stores the answer as the auto
     * start setting and redraws the drawer.
     */
    private void onUpdateConfirmed(Boolean isEnable) {
        appSettings.setFirstTime(true);
        appSettings.setAutoStart(isEnable);
        listAdapter.refresh();
    }

    private void registerMediaReceiver() {
        final IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount broadcasts carry a file: URI for the volume, so the filter needs this scheme
        // to match them.
        mediaFilter.addDataScheme("file");
        registerReceiver(mediaReceiver, mediaFilter);
    }

    /**
     * Runs only while the first-run flag is still false. With overlay permission it shows the
     * countdown and subscribes to its answer right away; the first tick comes 1 s later, so the
     * subscriber is attached in time. Without the permission it marks first run done and shows a
     * warning.
     */
    private void checkNetworkAndPrompt() {
        if (appSettings.isFirstTime()) {
            return;
        }
        if (AppUtils.hasOverlayPermission(this)) {
            showCountdownDialog();
            disposableBag.add(resultSubject
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onUpdateConfirmed));
        } else {
            appSettings.setFirstTime(true);
            new MessageDialog(this, getString(R.string.warning_overlay_permission)).show();
        }
    }

    /**
     * Branches on the row id rather than the position, so the header view ahead of the rows does
     * not shift the mapping.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (id == R.id.restart) {
            showRestartDialog();
        } else if (id == R.id.register) {
            showTrialDialog();
        } else if (id == R.id.battery) {
            // Switch rows flip the stored preference and set the row's switch to the new value;
            // auto start false becomes a checked switch and a stored true.
            SwitchCompat switchCompat = ((SwitchCompat) view.findViewById(R.id.checkbox));
            final boolean enable = !appSettings.isAutoStart();
            switchCompat.setChecked(enable);
            appSettings.setAutoStart(enable);
        } else if (id == R.id.landscape_portrait_layout) {
            final boolean enable = !appSettings.isKeepOnTop();
            appSettings.setKeepOnTop(enable);
            listAdapter.setLandscape(enable);
        } else if (id == R.id.tab_select_dialog) {
            new TabSelectDialog(this).show();
        } else if (id == R.id.tab_lock_unlock_dialog) {
            SwitchCompat switchCompat = ((SwitchCompat) view.findViewById(R.id.checkbox));
            final boolean enable = !appSettings.isTouchLocked();
            switchCompat.setChecked(enable);
            appSettings.setTouchLocked(enable);
        } else if (id == R.id.rotation_dialog) {
            new ScreenDialog(this, appSettings, this).show();
        } else if (id == R.id.reset_data) {
            AlertDialog.Builder alertDialog;
            // Non-admins only see an explanatory message; admins get an OK/cancel warning before
            // the device is reset.
            if (!AddressFormatter.isAdmin()) {
                alertDialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.only_admin_change_screen_settings))
                        .setPositiveButton(getString(R.string.ok), MainActivity::dismissDialog);
            } else {
                alertDialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.warning_reset_data))
                        .setPositiveButton(getString(R.string.ok), this::onConfirmExit)
                        .setNegativeButton(R.string.action_cancel, MainActivity::onCancelDialog);
            }
            alertDialog.show();
        } else if (id == R.id.exit_schedule_dialog) {
            SwitchCompat switchCompat = ((SwitchCompat) view.findViewById(R.id.checkbox));
            final boolean enable = !appSettings.isAlarm();
            switchCompat.setChecked(enable);
            appSettings.setAlarm(enable);
            // Turning the reboot schedule on opens the time picker unless one is already showing;
            // turning it off cancels the next scheduled reboot.
            if (enable) {
                if (timePickerDialog == null || !timePickerDialog.isShowing())
                    showTimePicker();
            } else {
                scheduleSettings.scheduleNextReboot(false, null);
            }
        } else if (id == R.id.sync_option_dialog) {
            showSomeDialog();
        } else if (id == R.id.test_connectivity) {
            // An empty device UUID skips the connectivity test; closing the test opens the rate
            // dialog.
            String url = viewModel.getDeviceUuid();
            if (!TextUtils.isEmpty(url)) {
                ConnectivityFragment connectivityFragment = ConnectivityFragment.newInstance(url);
                connectivityFragment.setDismissListener(this::showRateDialog);
                connectivityFragment.show(getSupportFragmentManager(), "DialogTag");
            }
        } else if (id == R.id.show_debug_button) {
            appSettings.setDebugMode(!appSettings.isDebugMode());
        } else if (id == R.id.play_all_videos_now_button) {
            appSettings.setPlayAllVideosNow(!appSettings.isPlayAllVideosNow());
        } else if (id == R.id.use_system_player_button) {
            appSettings.setUseSystemPlayer(!appSettings.isUseSystemPlayer());
        } else if (id == R.id.reset_resolution) {
            // A chosen width and height go to the view model; cancelling changes nothing.
            new ResolutionDialog(this, appSettings.getRotation(), DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight(), new ResolutionDialog.ResolutionListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onResolutionSelected(int width, int height) {
                    viewModel.setScreenSize(width, height);
                }
            }).show();
        } else if (id == R.id.check_update) {
            new AutoUpdateDialog(this, dialogHelper, autoUpdate -> showAutoUpdate(autoUpdate))
                    .show();
        } else if (id == R.id.check_update_now) {
            viewModel.checkAppVersion();
        } else if (id == R.id.test_mode) {
            // After simulated touch is flipped, starting lock task is tried again 500 ms later.
            final boolean testMode = appSettings.isSimulateTouch();
            appSettings.setSimulateTouch(!testMode);
            listAdapter.setSimulateTouch(!testMode);
            AppUtils.startLockTaskDelayed(this, 500L);
        } else if (id == R.id.build_config) {
            new BuildConfigDialog(this, this, appSettings).show();
        } else if (id == R.id.proof_of_play_dialog) {
            // Proof of play is kept in three places, all set to the same value: preferences, the
            // drawer row and exitReporter.
            final boolean isChecked = !appSettings.isProofOfPlay();
            appSettings.setProofOfPlay(isChecked);
            listAdapter.setProofOfPlayChecked(isChecked);
            exitReporter.setProofOfPlayEnabled(isChecked);
        } else if (id == R.id.crash_app) {
            App.getInstance().testCrash();
        } else if (id == R.id.sync_play) {
            viewModel.syncNow();
        } else if (id == R.id.sync_play_host) {
            // These two toggles read the current value from preferences but hand the new value to
            // the view model instead of writing preferences here.
            final boolean syncPlay = !appSettings.isOfflineIndicator();
            listAdapter.setSyncPlayChecked(syncPlay);
            viewModel.setOfflineIndicator(syncPlay);
        } else if (id == R.id.auto_play) {
            boolean changeAutoPlay = !appSettings.isShowDownloading();
            listAdapter.setAutoPlayChecked(changeAutoPlay);
            viewModel.setDownloadingStatus(changeAutoPlay);
        } else if (id == R.id.app_time) {
            new PlaybackModeDialog(this, this, appSettings).show();
        } else if (id == R.id.sync_play_option_button) {
            new SyncHostDialog(this, this, appSettings).show();
        } else if (id == R.id.serial_port_settings_button) {
            new SerialPortDialog(this, viewModel.externalPort, viewModel.serialSettings).show();
        } else if (id == R.id.storage_button) {
            new StorageDialog(this).show();
        } else if (id == R.id.ai_preview_checkbox) {
            toggleCameraOrRequestPermission();
        } else if (id == R.id.sync_interval_button) {
            new SyncIntervalDialog(this, this).show();
        } else if (id == R.id.lockdown_button) {
            confirmLockdownOrApply();
        }
        // Runs after every branch, including ids that match no branch.
        drawerLayout.closeDrawer(Gravity.START);
    }

    private void showRestartDialog() {
        // The primary button does nothing; the secondary, labelled restart, exits the app.
        ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.warning), getString(R.string.need_restart_device_message), getString(R.string.restart), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onPrimary() {
            }

            @Override
            public void onSecondary() {
                exitApp();
            }
        });
        confirmDialog.show();
    }

    private void showRateDialog() {
        final RateDialogFragment rateDialogFragment = RateDialogFragment.newInstance();
        rateDialogFragment.show(getSupportFragmentManager(), "DialogTag");
    }

    private void showAutoUpdate(AutoUpdate autoUpdate) {
        // Type 0 asks for an hourly schedule and type 1 for a time of day; any other type is
        // applied at once, with no dialog.
        switch (autoUpdate.type) {
            case 0:
                EveryHourDialog autoUpdateDialog = new EveryHourDialog(this, dialogHelper, autoUpdate, this::onAutoUpdateConfirmed);
                autoUpdateDialog.show();
                break;
            case 1:
                AutoUpdateTimePickerDialog autoUpdateTimePickerDialog = new AutoUpdateTimePickerDialog(this, dialogHelper, autoUpdate, this::onAutoUpdateConfirmed);
                autoUpdateTimePickerDialog.show();
                break;
            default:
                onAutoUpdateConfirmed(autoUpdate);
                break;
        }
    }

    /**
     * Must run after injection and before anything reads listAdapter, listView or
     * backgroundMusicView.
     */
    private void setupDrawer() {
        drawerLayout = ((ActivityMainBinding) viewDataBinding).drawerLayout;
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening reloads the timezone and row state and focuses the list for D-pad use;
                // closing clears focus and selection so the next open starts fresh.
                listAdapter.refreshTimezone();
                listAdapter.refresh();
                listView.requestFocus();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                listView.clearFocus();
                listView.setSelection(-1);
            }
        });
        // Swiping on a locked drawer goes through the same password-or-open path as the menu key.
        drawerLayout.setOnSwipeWhenLockListener(this::checkLockdownPasswordOrOpenDrawer);

        listView = ((ActivityMainBinding) viewDataBinding).navigationList;
        ViewGroup headerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.adapter_shortcut_header, listView, false);
        // With a server override active, its name is appended to the header; an override named Lab
        // shows the shortcut text followed by " (Lab)".
        ServerOverride override = syncProvider.getServerOverride();
        if (override != null) {
            TextView shortcutHeaderTextView = headerView.findViewById(R.id.shortcutTextView);
            shortcutHeaderTextView.setText(getString(R.string.shortcut) + " (" + override.name + ")");
        }
        // The header is added as not selectable, so touching it does not reach onItemClick.
        listView.addHeaderView(headerView, null, false);
        listAdapter = new SettingsMenuAdapter(this, appSettings,
                dialogHelper, viewModel.syncPlayController);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        StringBinder.applyRotationLayout(((ActivityMainBinding) viewDataBinding).rotationText, appSettings.getRotation());

        // Registered with the view model here and removed again in onDestroy.
        stateObserver = new MainStateObserver(((ActivityMainBinding) viewDataBinding).getRoot(), viewModel);
        viewModel.stateObservers.add(stateObserver);

        // Hidden on builds with is_launch_on_boot set and shown on the others.
        findViewById(R.id.initializationLayout).setVisibility(getResources().getBoolean(R.bool.is_launch_on_boot) ? View.GONE : View.VISIBLE);

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "roboto_thin.ttf");
        ((ActivityMainBinding) viewDataBinding).contentLayout.pairCodePairedBinding.text.setTypeface(typeFace);
        ((ActivityMainBinding) viewDataBinding).contentLayout.qrCodeBinding.label.setTypeface(typeFace);

        backgroundMusicView = ((ActivityMainBinding) viewDataBinding).backgroundMusicView;

        // The error image opens Wi-Fi settings only when the current error is the no-internet
        // image.
        findViewById(R.id.error_image).setOnClickListener(this::onErrorImageClick);
        findViewById(R.id.wifiBtn).setOnClickListener(this::onWifiButtonClick);

        setupSpannableText();
    }

    private void onErrorImageClick(View ignored) {
        MainViewModel vm = getViewModel();
        if (vm != null) {
            ErrorObject errorObject = vm.errorObject.get();
            if (errorObject != null && errorObject.isImage()) {
                if (errorObject.drawable == R.drawable.ic_no_internet) {
                    openWifiSettings();
                }
            }
        }
    }

    private void onWifiButtonClick(View ignored) {
        openWifiSettings();
    }

    private void openWifiSettings() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    private void setupSpannableText() {
        TextView textView = findViewById(R.id.text_view);

        // Joins headline, click_here and for_more_information with single spaces; only the middle
        // part is underlined and coloured, and no click span is attached here.
        SpannableString ss1 = new SpannableString(getString(R.string.headline) + " ");

        SpannableString ss2 = new SpannableString(getString(R.string.click_here));
        ss2.setSpan(new UnderlineSpan(), 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss2.setSpan(new ForegroundColorSpan(Color.parseColor("#1a9ce8")), 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString ss3 = new SpannableString(" "+getString(R.string.for_more_information));

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(ss1);
        spannableStringBuilder.append(ss2);
        spannableStringBuilder.append(ss3);

        textView.setText(spannableStringBuilder);
    }

    /**
     * An answer that arrives after the screen has stopped is ignored.
     */
    private void onAutoUpdateConfirmed(AutoUpdate result) {
        if (!isStarted) {
            return;
        }
        viewModel.setAutoUpdate(result);
    }

    @Override
    public void showStatus(final String status) {
        // After the rotation label is updated, the view model is asked to restart content 500 ms
        // later; the delayed step is skipped if the activity is finishing or destroyed by then.
        StringBinder.applyRotationLayout(((ActivityMainBinding) viewDataBinding).rotationText, status);
        AppUtils.postOnMainThreadDelayed(this::refreshIfAlive, 500L);
    }

    private void refreshIfAlive() {
        if (!isFinishing() && !isDestroyed()) {
            viewModel.restartAppIfNeeded();
        }
    }

    @Override
    public void onNameChanged(String screenName) {
        // Same delayed pattern as showStatus, but the view model's orientation is set first and
        // the delayed step also refreshes the drawer.
        viewModel.setOrientation(screenName);
        StringBinder.applyRotationLayout(((ActivityMainBinding) viewDataBinding).rotationText, screenName);
        AppUtils.postOnMainThreadDelayed(this::onDelayedRefresh, 500L);
    }

    public void showTrialDialog() {
        // Admins get a new pairing code; anyone else only sees a message.
        if (!AddressFormatter.isAdmin()) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.only_admin_change_screen_settings))
                    .setPositiveButton(getString(R.string.ok), MainActivity::dismissDialogAction)
                    .show();
        } else {
            viewModel.refreshPairingCode();
        }
    }

    private static void dismissDialogAction(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void applyConfig(AppConfig appConfig) {
        // Only display and split-screen fragments take the new config; any other fragment in the
        // container leaves it unapplied.
        Fragment fragment = getSupportFragmentManager().findFragmentById(((ActivityMainBinding) viewDataBinding).playerContainer.getId());
        if (fragment instanceof DisplayFragment) {
            ((DisplayFragment) fragment).applyConfig(appConfig);
        } else if (fragment instanceof SplitScreenFragment) {
            ((SplitScreenFragment) fragment).applyConfig(appConfig);
        }
    }

    @Override
    public void refreshSchedule() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(((ActivityMainBinding) viewDataBinding).playerContainer.getId());
        // Content is restarted only when a PlayerFragment fills the container.
        if (fragment instanceof PlayerFragment) {
            viewModel.restartAppIfNeeded();
        }
    }

    @Override
    public void onBackgroundAudioChanged(boolean canPlay) {
        // Returns early until injection and drawer setup are done; otherwise it redraws the
        // drawer, stops the music and lets the view model restart content.
        if (viewModel == null || listAdapter == null) {
            return;
        }
        listAdapter.notifyDataSetChanged();
        hideMusicView();
        viewModel.restartAppIfNeeded();
    }

    @Override
    public void onRefreshRequested(final int delay) {
        // Requests that arrive while the screen is stopped are dropped.
        if (!isStarted) {
            return;
        }
        listAdapter.refresh();
    }

    @Override
    public void onSettingsSaved() {
        // After 500 ms the content is restarted and the idle timer rebuilt, so a changed reload
        // interval takes effect.
        AppUtils.postOnMainThreadDelayed(this::refreshAndRestartIdleTimer, 500L);
    }

    private void refreshAndRestartIdleTimer() {
        if (!isFinishing() && !isDestroyed()) {
            viewModel.restartAppIfNeeded();
            startIdleTimer();
        }
    }

    private void onDelayedRefresh() {
        if (!isFinishing() && !isDestroyed()) {
            listAdapter.refresh();
            viewModel.restartAppIfNeeded();
        }
    }

    @Override
    public void onConfigSelected(int configType) {
        viewModel.refreshAppState();
    }

    @Override
    public void onSession(KioskSession kioskModel) {
        // The router callbacks here are all ignored while stopped; session messages go to
        // kioskController, and write requests become status messages sent by the view model.
        if (!isStarted) {
            return;
        }
        kioskController.removeSessionFragment(kioskModel);
    }

    @Override
    public void onSessionArgs(String tag, KioskPlayer kioskPlayer) {
        if (!isStarted) {
            return;
        }
        kioskController.attachPlayer(tag, kioskPlayer);
    }

    @Override
    public void onPlayerSession(KioskPlayer kioskModel, KioskSession kioskSession) {
        if (!isStarted) {
            return;
        }
        kioskController.openSession(kioskModel, kioskSession);
    }

    @Override
    public void writeComData(String messageType, String tag, String target) {
        if (!isStarted) {
            return;
        }
        viewModel.sendStatus(messageType, tag, target);
    }

    private void exitApp() {
        // Tags the exit reason before finishing, so the exit report knows why the screen closed.
        exitReporter.setUserExitType(UserExitType.EXIT_PRESSED);
        finishActivity();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is only closed; while locked down, back is swallowed and the activity
        // stays.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (!isLockedDown) {
            Logger.log("MainActivity::onBackPressed::exit " + viewModel.sessionId);
            exitReporter.setUserExitType(UserExitType.BACK_PRESSED);
            super.onBackPressed();
        }
    }

    private void showSomeDialog() {
        // The dialog is seeded with rotation and the web render engine setting; its choice arrives
        // in onOptionSelected.
        final SyncOptionDialog syncOptionDialog = new SyncOptionDialog(this, appSettings.getRotation(), appSettings.isWebRenderEngine(), this);
        syncOptionDialog.show();
    }

    @Override
    public void onHostSelected(Host host) {
        if (viewModel != null) {
            viewModel.syncHost(host);
        }
    }

    @Override
    public void onOptionSelected(boolean includeDefault) {
        // Stores the choice before asking the view model to restart content with it.
        appSettings.setWebRenderEngine(includeDefault);
        if (viewModel != null) {
            viewModel.restartAppIfNeeded();
        }
    }

    private void startIdleTimer() {
        // Cancelling first means a restart never stacks two timers. getVideoReload is in minutes,
        // and 0 or less disables the timer; for 30 it ticks every 30 minutes, the first time after
        // 30.
        cancelIdleTimer();
        int time = appSettings.getVideoReload();
        if (time > 0) {
            idleTimerDisposable = Observable.interval(time, TimeUnit.MINUTES)
                    .observeOn(schedulers.mainThread())
                    .subscribe(this::onVideoCheckTick);
        }
    }

    private void cancelIdleTimer() {
        if (idleTimerDisposable != null) {
            idleTimerDisposable.dispose();
            idleTimerDisposable = null;
        }
    }

    private void onVideoCheckTick(Long missed) {
        // Ticks on a stopped or closing screen do nothing; otherwise content restarts only when
        // the device record reports video.
        if (!isStarted || isFinishing() || isDestroyed()) {
            return;
        }
        Resource resource = viewModel.getDevice();
        if (resource != null && resource.isHaveVideo())
            viewModel.restartAppIfNeeded();
    }

    @Override
    public void onModeSelected(int playerMode) {
        // After a playback mode choice the drawer redraws and a sync runs.
        if (viewModel != null && listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            viewModel.syncNow();
        }
    }

    private void showCountdownDialog() {
        final CountdownDialog countdownDialog = new CountdownDialog(this, false, this, appSettings.getRotation());
        countdownDialog.show();

        // Starts at 45 seconds; ticks are produced on the io scheduler and handled on the main
        // thread.
        final int[] secondsRemaining = {45};
        pendingDisposable = Observable.interval(1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(r -> decrementCounter(secondsRemaining, r))
                .subscribe(r -> onCountdownTick(countdownDialog, secondsRemaining, r));
    }

    private void toggleCameraOrRequestPermission() {
        final SyncPlayController syncPlayController = viewModel.syncPlayController;
        // In mode 0 the row toggles the stored preview preference. In any other mode it starts the
        // controller, first requesting the camera permission with request code 1 if it is missing.
        if (syncPlayController.getMode() == 0) {
            boolean current = !appSettings.isAiPreview();
            appSettings.setAiPreview(current);
            listAdapter.setHeadless(current);
            syncPlayController.setPreviewEnabled(current);
        } else {
            if (!SyncPlayController.hasCameraPermission(this)) {
                isPermissionRequested = true;
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 1);
            } else {
                syncPlayController.start();
            }
        }
    }

    private void openDrawerAndFocus() {
        drawerLayout.openDrawer(Gravity.START);
        ((ActivityMainBinding) viewDataBinding).navigationList.requestFocus();
    }

    private void confirmLockdownOrApply() {
        // Not yet standalone: a restart warning comes first, and its secondary button turns
        // standalone mode on. Already standalone: it is turned off at once.
        if (!appSettings.isStandaloneMode()) {
            new ConfirmDialog(this, getString(R.string.dialog_selected_lock_tab),
                    getString(R.string.need_restart_device_message),
                    getString(R.string.restart), new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onPrimary() {
                }

                @Override
                public void onSecondary() {
                    applyLockdown(true);
                }
            }).show();
        } else {
            applyLockdown(false);
        }
    }

    private void applyLockdown(boolean isLock) {
        // The preference, the view model's display mode and the drawer row all get the same value.
        appSettings.setStandaloneMode(isLock);
        viewModel.setDisplayMode(isLock);
        listAdapter.setAutoUpdateChecked(isLock);
    }

    private void showTimePicker() {
        // The stored reboot time is split into hour and minute and parsed; a part that is not a
        // number throws NumberFormatException. The picker uses 12-hour display.
        String[] timeParts = scheduleSettings.getRebootTimeParts();
        int hour = Integer.parseInt(timeParts[0]);
        int minute = Integer.parseInt(timeParts[1]);
        timePickerDialog = new TimePickerDialog(this, android.R.style.Theme_DeviceDefault_Dialog, this::applyScheduledTime, hour, minute, false);
        timePickerDialog.show();
    }

    private void applyScheduledTime(TimePicker timePicker, int hour, int minute) {
        // Stored without zero padding: 7:05 becomes "7:5", while 19:30 stays "19:30", since the
        // hour arrives in 0 to 23 form.
        String time = hour + ":" + minute;

        appSettings.setAlarmTime(time);
        listAdapter.refreshTimezone();

        scheduleSettings.scheduleNextReboot(true, time);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The pending flag is cleared for every result; the controller starts only for request
        // code 1 and only while the screen is started.
        isPermissionRequested = false;
        if (!isStarted) {
            return;
        }
        if (requestCode == 1) {
            viewModel.syncPlayController.start();
        }
    }

    @Override
    public void showToast(String str) {
        // Shows the string in a LicenseDialog; text entered there is saved as the device key
        // through handleStringInput.
        new LicenseDialog(this, appSettings.getRotation(), str, this::handleStringInput).show();
    }

    private void handleStringInput(String stringInput) {
        viewModel.saveDeviceKey(stringInput);
    }

    public void resetData() {
        viewModel.resetDevice();
    }

    public DeviceState getPlayerSettings() {
        // Returns the view model's report with startTimeMillis overwritten by the uptime recorded
        // in onCreate; a null report is returned as null.
        DeviceState deviceState = viewModel.getReportData();
        if (deviceState != null) {
            deviceState.startTimeMillis = startUptime;
        }
        return deviceState;
    }

    public ResumeStore getDataStore() {
        return viewModel.disposables2;
    }

    /**
     * Called by lockdownGuard: unlocking also releases lock task where it applies, unlocks the
     * drawer, then opens it with focus.
     */
    private void onLockdownCleared() {
        updateLockdownState(false);
        openDrawerAndFocus();
    }

    private void schedulePeriodicWorker() {
        try {
            final WorkManager workManager = WorkManager.getInstance(MainActivity.this);
            // Clears every request carrying the tag, then enqueues a periodic request every 900000
            // ms (15 minutes, WorkManager's minimum interval) that needs a connected network,
            // first runs 30 s later, and replaces any work already under this session's name.
            // Exceptions are swallowed, so a WorkManager failure never stops onStart.
            workManager.cancelAllWorkByTag(PERIODIC_WORKER);
            final Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            PeriodicWorkRequest periodicWork = new PeriodicWorkRequest.Builder(PeriodicIntervalWorker.class, 900000L, TimeUnit.MILLISECONDS)
                    .setInitialDelay(30L, TimeUnit.SECONDS)
                    .setConstraints(constraints)
                    .addTag(PERIODIC_WORKER)
                    .build();

            workManager.enqueueUniquePeriodicWork(getPeriodicWorkName(), ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, periodicWork);
        } catch (Exception ex) {
            // Nothing to do
        }
    }

    private void cancelPeriodicWork() {
        try {
            WorkManager.getInstance(this).cancelUniqueWork(getPeriodicWorkName());
        } catch (Exception ex) {
            // Nothing to do
        }
    }

    private String getPeriodicWorkName() {
        // Appending sessionId keeps each session's unique work separate; session 42 gives
        // "PeriodicIntervalWorker_42".
        return PERIODIC_WORKER + "_" + viewModel.sessionId;
    }

    @Override
    public void showError(String messsage) {
        new MessageDialog(this, messsage).show();
    }

    @Override
    public void run() {
        // Posted by onWindowFocusChanged one second after focus returns.
        exitImmersiveMode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the overlay permission screen closes, the drawer rows refresh and the reboot
        // scheduler starts again.
        if (requestCode == SHOW_PROOFOFPLAY) {
            if (listAdapter != null) {
                listAdapter.refresh();
                scheduleSettings.start();
            }
        }
    }

    private void requestOverlayPermission() {
        // Applies only on Android 10 or later without overlay permission; if no activity handles
        // the settings intent, nothing is opened.
        if (AppUtils.isAndroidQOrLater() && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, SHOW_PROOFOFPLAY);
            }
        }
    }
}
