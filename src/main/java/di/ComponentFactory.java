/*
 * Builds the app's whole object graph eagerly in one pass. The Builder takes an AppModule, and
 * build creates a ComponentFactory whose constructor runs initialize. initialize calls the
 * module's provide methods, one factory and three constructors, storing each result in a field.
 * After that, inject copies a set of those fields into an App through AppInjector's static
 * setters, and each getter returns its stored field. Repeated calls on one component therefore
 * share instances, while separate build calls produce separate graphs.
 */
package di;

import android.content.Context;

import AppResources.AppController;
import AppResources.AppInjector;

import api.ApiService;

import app.device.AppPreferences;
import app.device.DeviceUuid;
import app.device.DeviceUuidFactory;
import app.device.api.DeviceApi;
import app.device.api.DeviceRestService;
import app.device.api.ServerDomainManager;
import app.player.ui.WebViewHelper;
import app.socket.ServerSelector;
import app.socket.SocketApi;

import com.melrizo.player.App;
import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.data.remote.RestDataDomain;
import com.melrizo.player.util.AdminConnectionManager;
import com.melrizo.player.util.EsperClient;
import com.melrizo.player.util.AppConfig2;
import com.melrizo.player.util.Logger;
import com.melrizo.player.util.StartupHelper;

import dagger.internal.Preconditions;

import modules.AppModule;

import content.DisplayPowerController;

import state.AppState;
import storage.StorageDirectories;
import store.AutoUpdateStore;
import sync.SyncService;
import updater.AppUpdater;
import usage.UsageTracker;

/**
 * The app component. Every object is made once, in initialize, from AppModule, in the order of
 * their dependencies; the getters and inject hand out those same instances.
 */
public final class ComponentFactory implements AppComponent {
  /**
   * Set only by initialize and never reassigned. Fields such as appConfig and restDataDomain have
   * no getter and leave this class only through inject.
   */
  private App app;
  private Context context;
  private AppPreferences appPreferences;
  private ApiService apiService;
  private AutoUpdateStore autoUpdateStore;
  private DeviceUuid deviceUuid;
  private AppConfig2 appConfig;
  private ServerDomainManager serverDomainManager;
  private ServerSelector serverSelector;
  private SocketApi socketApi;
  private RestDataDomain restDataDomain;
  private RequestProxy requestProxy;
  private StorageDirectories storageDirectories;
  private AdminConnectionManager adminConnectionManager;
  private SyncService syncService;
  private UsageTracker usageTracker;
  private StartupHelper startupHelper;
  private AppController appController;
  private WebViewHelper webViewHelper;
  private AppState appState;
  private AppUpdater appUpdater;
  private DisplayPowerController displayPowerController;
  private EsperClient esperClient;

  private ComponentFactory(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    AppModule module = builder.appModule;
    // The order below follows the arguments: each call receives only fields already assigned above
    // it, for example appPreferences before autoUpdateStore, and both before serverDomainManager.
    // Moving a line above its inputs would pass null.
    this.app = module.provideApp();
    this.context = module.provideContext();
    this.appPreferences = module.provideAppPreferences(context);
    this.apiService = module.provideApiService();
    this.autoUpdateStore = module.provideAutoUpdateStore(appPreferences);
    // The suppliers read the fields whenever DeviceUuidFactory invokes them, not now; both fields
    // are already set and never change, so either timing yields the same objects.
    this.deviceUuid = DeviceUuidFactory.provide(() -> context, () -> appPreferences);
    this.appConfig = module.provideAppConfig();
    this.serverDomainManager = module.provideServerDomainManager(appPreferences, autoUpdateStore);
    this.serverSelector = module.provideServerSelector(appPreferences, autoUpdateStore, serverDomainManager);
    this.socketApi = module.provideSocketApi(appConfig, apiService, serverSelector);
    // deviceRestService and deviceApi stay locals: they only feed restDataDomain, and no getter or
    // injection exposes them.
    DeviceRestService deviceRestService = module.provideDeviceRestService(serverDomainManager);
    DeviceApi deviceApi = module.provideDeviceApi(appConfig, deviceRestService, appPreferences);
    this.restDataDomain = module.provideRestDataDomain(deviceApi, serverDomainManager);
    this.requestProxy = module.provideRequestProxy(context, restDataDomain, socketApi);
    this.storageDirectories = module.provideStorageDirectories(context, autoUpdateStore);
    this.adminConnectionManager = module.provideAdminConnectionManager();
    this.syncService = module.provideSyncService(appPreferences);
    this.usageTracker = module.provideUsageTracker(apiService, appPreferences);
    this.startupHelper = module.provideStartupHelper(context);
    this.appController = module.provideAppController(app, appPreferences, apiService);
    this.webViewHelper = module.provideWebViewHelper();
    this.appState = module.provideAppState(context);
    // These three are constructed directly rather than through AppModule, so the module has no say
    // in how they are made.
    this.appUpdater = new AppUpdater(context);
    this.displayPowerController = new DisplayPowerController();
    this.esperClient = new EsperClient();
    // Logs once every field is set, calling deviceUuid.getUuid() during construction.
    Logger.log("ComponentFactory::initialize app component built, device " + deviceUuid.getUuid());
  }

  /**
   * Each AppInjector setter receives one of the instances built in initialize. inject can only run
   * on a constructed component, so every field is already set by then.
   */
  private App injectApp(App instance) {
    AppInjector.setAnalytics(instance, startupHelper);
    AppInjector.setAppController(instance, appController);
    AppInjector.setDebugTools(instance, webViewHelper);
    AppInjector.setCoreService(instance, usageTracker);
    AppInjector.setRequestProxy(instance, requestProxy);
    AppInjector.setCrashReporter(instance, deviceUuid);
    AppInjector.setDeviceStore(instance, apiService);
    AppInjector.setNetworkMonitor(instance, appConfig);
    AppInjector.setDownloadManager(instance, syncService);
    AppInjector.setWorkerConfig(instance, socketApi);
    AppInjector.setWorkerFactory(instance, serverSelector);
    AppInjector.setRestDomain(instance, restDataDomain);
    AppInjector.setDisposable(instance, serverDomainManager);
    AppInjector.setScheduler(instance, storageDirectories);
    AppInjector.setPlayerService(instance, adminConnectionManager);
    AppInjector.setStorage(instance, autoUpdateStore);
    AppInjector.setAppSettings(instance, appPreferences);
    AppInjector.setPreferences(instance, appState);
    return instance;
  }

  @Override
  public void inject(App app) {
    // The returned App is the same instance that was passed in, so the result is discarded.
    injectApp(app);
  }

  @Override
  public Context getContext() {
    return context;
  }

  @Override
  public ApiService getApiService() {
    return apiService;
  }

  @Override
  public AutoUpdateStore getAutoUpdateStore() {
    return autoUpdateStore;
  }

  @Override
  public AppPreferences getAppPreferences() {
    return appPreferences;
  }

  @Override
  public AppController getAppController() {
    return appController;
  }

  @Override
  public ServerDomainManager getServerDomainManager() {
    return serverDomainManager;
  }

  @Override
  public DeviceUuid getDeviceUuid() {
    return deviceUuid;
  }

  @Override
  public RequestProxy getRequestProxy() {
    return requestProxy;
  }

  @Override
  public AdminConnectionManager getAdminConnectionManager() {
    return adminConnectionManager;
  }

  @Override
  public SocketApi getSocketApi() {
    return socketApi;
  }

  @Override
  public UsageTracker getUsageTracker() {
    return usageTracker;
  }

  @Override
  public AppUpdater getContentStore() {
    return appUpdater;
  }

  @Override
  public DisplayPowerController getScheduleManager() {
    return displayPowerController;
  }

  @Override
  public EsperClient getConnectivityHelper() {
    return esperClient;
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // checkNotNull rejects a null module at this call, before build's own check is reached.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponent build() {
      // Reached only when appModule was never called, since the setter already rejects null.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // Each build call makes a new component, so calling it twice yields two separate object
      // graphs.
      return new ComponentFactory(this);
    }
  }
}
