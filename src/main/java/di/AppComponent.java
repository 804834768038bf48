/*
 * Declares what the app-wide dependency graph exposes: one method that fills an App with its
 * dependencies, and getters for the shared services that other components read from it.
 */
package di;

import android.content.Context;

import AppResources.AppController;

import api.ApiService;

import app.device.AppPreferences;
import app.device.DeviceUuid;
import app.device.api.ServerDomainManager;
import app.socket.SocketApi;

import com.melrizo.player.App;
import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.util.AdminConnectionManager;
import com.melrizo.player.util.EsperClient;

import content.DisplayPowerController;

import store.AutoUpdateStore;
import updater.AppUpdater;
import usage.UsageTracker;

/**
 * The app-wide objects, made once, for App and for the screens' components.
 */
public interface AppComponent {
  /**
   * Acts on the App passed in and returns nothing, so callers keep using their own instance.
   */
  void inject(App app);

  Context getContext();

  ApiService getApiService();

  AutoUpdateStore getAutoUpdateStore();

  AppPreferences getAppPreferences();

  AppController getAppController();

  ServerDomainManager getServerDomainManager();

  DeviceUuid getDeviceUuid();

  RequestProxy getRequestProxy();

  AdminConnectionManager getAdminConnectionManager();

  SocketApi getSocketApi();

  UsageTracker getUsageTracker();

  AppUpdater getContentStore();

  DisplayPowerController getScheduleManager();

  EsperClient getConnectivityHelper();
}
