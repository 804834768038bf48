/*
 * Hands already built objects to an App instance through static setters, each assigning exactly
 * one field. There is no null check and no required order between setters. A later call replaces
 * the earlier value. Several method names describe neither the parameter nor the field, so pick a
 * setter by its parameter type and the field it writes. For example, setDisposable stores a
 * ServerDomainManager into serverDomainManager.
 */
package AppResources;

import app.device.AppPreferences;
import app.device.DeviceUuid;
import app.device.api.ServerDomainManager;
import app.player.ui.WebViewHelper;
import app.socket.ServerSelector;
import app.socket.SocketApi;

import api.ApiService;
import usage.UsageTracker;
import sync.SyncService;
import storage.StorageDirectories;
import store.AutoUpdateStore;
import state.AppState;

import com.melrizo.player.App;
import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.data.remote.RestDataDomain;
import com.melrizo.player.util.AdminConnectionManager;
import com.melrizo.player.util.AppConfig2;
import com.melrizo.player.util.StartupHelper;

public abstract class AppInjector {
  /**
   * AppController.setProofOfPlayEnabled reads App.usageTracker, so this setter must have run
   * before that method is called.
   */
  public static void setCoreService(App target, UsageTracker value) {
    target.usageTracker = value;
  }

  public static void setNetworkMonitor(App target, AppConfig2 value) {
    target.appConfig = value;
  }

  public static void setAppController(App target, AppController value) {
    target.appController = value;
  }

  /**
   * Takes a ServerDomainManager and writes serverDomainManager, whatever the method name says.
   */
  public static void setDisposable(App target, ServerDomainManager value) {
    target.serverDomainManager = value;
  }

  public static void setPlayerService(App target, AdminConnectionManager value) {
    target.adminConnectionManager = value;
  }

  public static void setStorage(App target, AutoUpdateStore value) {
    target.autoUpdateStore = value;
  }

  public static void setScheduler(App target, StorageDirectories value) {
    target.storageDirectories = value;
  }

  public static void setPreferences(App target, AppState value) {
    target.appState = value;
  }

  public static void setAppSettings(App target, AppPreferences value) {
    target.preferences = value;
  }

  public static void setRequestProxy(App target, RequestProxy value) {
    target.requestProxy = value;
  }

  public static void setRestDomain(App target, RestDataDomain value) {
    target.restDataDomain = value;
  }

  public static void setDeviceStore(App target, ApiService value) {
    target.apiService = value;
  }

  public static void setWorkerFactory(App target, ServerSelector value) {
    target.serverSelector = value;
  }

  public static void setWorkerConfig(App target, SocketApi value) {
    target.socketApi = value;
  }

  public static void setDownloadManager(App target, SyncService value) {
    target.syncService = value;
  }

  public static void setAnalytics(App target, StartupHelper value) {
    target.startupHelper = value;
  }

  public static void setCrashReporter(App target, DeviceUuid value) {
    target.deviceUuid = value;
  }

  public static void setDebugTools(App target, WebViewHelper value) {
    target.webViewHelper = value;
  }
}
