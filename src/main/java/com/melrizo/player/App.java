/*
 * Starts the application process: it loads the native library, builds the dependency-injection
 * component that fills the public @Inject fields, and then starts logging, startup helpers and
 * time caching in onCreate. The static instance and mainHandler are set only once initComponents
 * has run. scheduleRefresh and onTimerTick form a watchdog that restarts the app when
 * appController reports its activity has not started; refreshTimer holds the pending timer so that
 * each new call cancels the last one and onTerminate can dispose it.
 */
package com.melrizo.player;

import di.AppComponent;
import di.ComponentFactory;
import modules.AppModule;
import core.BaseApplication;
import io.reactivex.rxjava3.disposables.Disposable;
import storage.DeviceCache;
import storage.StorageDirectories;
import store.AutoUpdateStore;

import AppResources.AppController;
import AppResources.BoolIds;
import app.device.AppPreferences;
import app.device.DeviceUuid;
import app.device.api.ServerDomainManager;
import app.player.ui.WebViewHelper;
import app.socket.ServerSelector;
import app.socket.SocketApi;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import state.AppState;

import com.instacart.library.truetime.TrueTime;
import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.data.remote.RestDataDomain;
import com.melrizo.player.data.updater.UpdateAppWorker;
import com.melrizo.player.util.AdminConnectionManager;
import com.melrizo.player.util.AppConfig2;
import com.melrizo.player.util.AppUtils;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.Logger;
import com.melrizo.player.util.StartupHelper;

import api.ApiService;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import usage.UsageTracker;

import sync.SyncService;

public class App extends BaseApplication implements Configuration.Provider {
  @Inject public StartupHelper startupHelper;
  @Inject public AppController appController;
  @Inject public WebViewHelper webViewHelper;
  @Inject public UsageTracker usageTracker;
  @Inject public RequestProxy requestProxy;
  @Inject public DeviceUuid deviceUuid;
  @Inject public ApiService apiService;
  @Inject public AppConfig2 appConfig;
  @Inject public SyncService syncService;
  @Inject public SocketApi socketApi;
  @Inject public ServerSelector serverSelector;
  @Inject public RestDataDomain restDataDomain;
  @Inject public ServerDomainManager serverDomainManager;
  @Inject public StorageDirectories storageDirectories;
  @Inject public AdminConnectionManager adminConnectionManager;
  @Inject public AutoUpdateStore autoUpdateStore;
  @Inject public AppPreferences preferences;
  @Inject public AppState appState;
  public final DeviceCache deviceCache = new DeviceCache();

  private static App instance;
  public static volatile Handler mainHandler;

  static {
    // Runs once at class load, before onCreate, so the native methods below can bind; if loading
    // fails the class cannot initialise.
    System.loadLibrary("melrizo");
  }

  private void initComponents() {
    instance = App.this;
    // Bound to the main looper, so work posted here runs on the UI thread whichever thread posts
    // it.
    mainHandler = new Handler(instance.getMainLooper());
    try {
      // A failure while setting up the logger is swallowed so startup carries on.
      Logger.init(App.this.getApplicationContext(), AppUtils.getCacheRootDir().getAbsolutePath());
    } catch (Exception ignore) {
    }
    dataComponent = ComponentFactory.builder()
        .appModule(new AppModule(App.this))
        .build();
    dataComponent.inject(this);

    // appController is an injected field, so this call must come after inject(this).
    appController.registerCallbacks();

    if (preferences.isDebugMode()) {
      WebView.setWebContentsDebuggingEnabled(true);
    }
  }

  public static App getApp(Activity activity) {
    return (App) activity.getApplication();
  }

  /**
   * Returns null if called before onCreate reaches initComponents.
   */
  public static synchronized App getInstance() {
    return instance;
  }

  private Disposable refreshTimer;

  /**
   * The tick value is ignored; only the activity check decides whether to restart.
   */
  private void onTimerTick(Long tick) {
    if (appController.isActivityNotStarted()) {
      DeviceUtils.restartApp(this);
    }
  }

  private void initLibraries() {
    // Global handler for otherwise undelivered errors: just print them.
    io.reactivex.rxjava3.plugins.RxJavaPlugins.setErrorHandler(Throwable::printStackTrace);
    // Uses an injected field, so initLibraries must follow initComponents.
    startupHelper.init();
    TrueTime.build().withLoggingEnabled(true).withSharedPreferencesCache(App.this);
  }

  @NonNull
  @Override
  public Configuration getWorkManagerConfiguration() {
    return new Configuration.Builder()
        .setMinimumLoggingLevel(android.util.Log.INFO)
        .build();
  }

  // Cancels a pending timer; a positive delay checks again after that many seconds, otherwise right away.
  public void scheduleRefresh(int seconds) {
    // Example: scheduleRefresh(30) then scheduleRefresh(10) disposes the 30-second timer, so only
    // the 10-second check runs; 0 or a negative value checks at once on the calling thread.
    if (refreshTimer != null) refreshTimer.dispose();
    if (seconds > 0) {
      // Single.timer emits once after the delay; observeOn moves onTimerTick onto apiService's I/O
      // scheduler.
      refreshTimer = io.reactivex.rxjava3.core.Single.timer(seconds, TimeUnit.SECONDS)
          .observeOn(apiService.ioScheduler())
          .subscribe(tick -> {
            onTimerTick(tick);
          });
    } else if (appController.isActivityNotStarted()) {
      DeviceUtils.restartApp(this);
    }
  }

  private AppComponent dataComponent;

  public AppComponent getComponent() {
    return dataComponent;
  }

  public long getTrueTimeMillis() {
    return syncService.now();
  }

  /**
   * These have no Java body; each resolves to a function in the library loaded by the static
   * block.
   */
  public native String accessKeyId();
  public native String accessKeyIdApiV5();
  public native String accessKeyIdWeb();
  public native String accessKeyIdMdm();
  public native String secretAccessKey();
  public native String secretAccessKeyApiV5();
  public native String secretAccessKeyPoP();
  public native String secretAccessKeyWeb();
  public native String secretAccessKeyMdm();
  public native String provisioningKey();
  public native String provisioningIv();
  public native String secretKeyX96();
  public native String secretKeyX96Prod();
  public native String aesSalt();
  public native String aesIv();
  public native String aesPassword();
  public native String appUrlKeyApiV5();
  public native String aericastUrlKeyApiV5();
  public native String accessKeyIdPoP();
  public native String testCrash();

  public boolean isActivityNotStarted() {
    return appController.isActivityNotStarted();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Read once from a boolean resource; it decides both the permission grant and the update
    // scheduling.
    boolean isTablet = getResources().getBoolean(BoolIds.tabletMode);
    DeviceUtils.exemptHiddenApis();
    if (isTablet) {
      AppUtils.grantRequiredPermissions(this);
    }
    // initComponents fills the fields that initLibraries and autoUpdateStore below depend on.
    initComponents();
    Logger.log("App::onCreate");
    initLibraries();
    if (isTablet) {
      UpdateAppWorker.enqueueUpdate(this, autoUpdateStore.getAutoUpdate());
    }
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    Logger.log("App::onTerminate");
    // Nulling after dispose keeps a later scheduleRefresh from disposing it again.
    if (refreshTimer != null) {
      refreshTimer.dispose();
      refreshTimer = null;
    }
    appController.unregisterCallbacks();
  }
}
