/*
 * Builds the app's object graph by hand. Each provide method constructs one object from the
 * objects it takes as parameters, so the parameter lists set the creation order: preferences
 * before the update store, and the domain manager before the server selector and the REST service.
 * Context and App are the same application instance. The ApiService is passed under the name
 * schedulers to the socket client, the usage tracker and the controller.
 */
package modules;

import android.content.Context;
import android.media.AudioManager;

import AppResources.AppController;

import api.ApiService;

import app.device.AppPreferences;
import app.device.api.DeviceApi;
import app.device.api.DeviceRestClient;
import app.device.api.DeviceRestService;
import app.device.api.JsonHeaderInterceptor;
import app.device.api.ServerDomainManager;
import app.player.ui.WebViewHelper;
import app.socket.ServerSelector;
import app.socket.SocketApi;
import app.socket.SocketClient;

import com.melrizo.player.App;
import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.data.remote.RestDataDomain;
import com.melrizo.player.util.AdminConnectionManager;
import com.melrizo.player.util.AppConfig2;
import com.melrizo.player.util.StartupHelper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import state.AppState;
import storage.StorageDirectories;
import store.AutoUpdateStore;
import sync.SyncService;
import usage.UsageTracker;

/**
 * Makes the app-wide objects. ComponentFactory calls each method once and keeps the result.
 */
public class AppModule {
  private final App app;

  public AppModule(App app) {
    this.app = app;
  }

  public App provideApp() {
    return app;
  }

  /**
   * The application object doubles as the Context, so every provider that takes a context gets an
   * application-scoped one rather than an activity.
   */
  public Context provideContext() {
    return app;
  }

  public AppPreferences provideAppPreferences(Context context) {
    return new AppPreferences(context);
  }

  public ApiService provideApiService() {
    return new ApiService();
  }

  public AutoUpdateStore provideAutoUpdateStore(AppPreferences preferences) {
    return new AutoUpdateStore(preferences);
  }

  public AppConfig2 provideAppConfig() {
    return new AppConfig2();
  }

  public ServerDomainManager provideServerDomainManager(AppPreferences preferences, AutoUpdateStore store) {
    return new ServerDomainManager(preferences, store);
  }

  public ServerSelector provideServerSelector(AppPreferences preferences, AutoUpdateStore store,
      ServerDomainManager serverDomainManager) {
    return new ServerSelector(preferences, store, serverDomainManager);
  }

  /**
   * Returns the SocketClient implementation behind the SocketApi type, so consumers depend only on
   * the interface.
   */
  public SocketApi provideSocketApi(AppConfig2 appConfig, ApiService schedulers, ServerSelector serverSelector) {
    return new SocketClient(appConfig, schedulers, serverSelector);
  }

  /**
   * The service's paths carry the server domain themselves; the base URL is the current domain.
   */
  public DeviceRestService provideDeviceRestService(ServerDomainManager serverDomainManager) {
    // Each request passes through JsonHeaderInterceptor before it is sent.
    OkHttpClient client = new OkHttpClient.Builder()
        .addInterceptor(new JsonHeaderInterceptor())
        .build();
    // currentDomain is read only once, when this method runs. The trailing slash is needed because
    // Retrofit rejects a base URL that does not end in one.
    return new Retrofit.Builder()
        .baseUrl(serverDomainManager.currentDomain() + "/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .build()
        .create(DeviceRestService.class);
  }

  /**
   * DeviceRestClient is the DeviceApi implementation; it combines the Retrofit service with the
   * config and the preferences.
   */
  public DeviceApi provideDeviceApi(AppConfig2 appConfig, DeviceRestService service, AppPreferences preferences) {
    return new DeviceRestClient(appConfig, service, preferences);
  }

  public RestDataDomain provideRestDataDomain(DeviceApi deviceApi, ServerDomainManager serverDomainManager) {
    return new RestDataDomain(deviceApi, serverDomainManager);
  }

  /**
   * The audio manager is fetched from the same context and handed to the proxy alongside the REST
   * and socket channels.
   */
  public RequestProxy provideRequestProxy(Context context, RestDataDomain dataDomain, SocketApi socketApi) {
    return new RequestProxy(context, dataDomain, socketApi,
        (AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
  }

  public StorageDirectories provideStorageDirectories(Context context, AutoUpdateStore store) {
    return new StorageDirectories(context, store);
  }

  public AdminConnectionManager provideAdminConnectionManager() {
    return new AdminConnectionManager();
  }

  public SyncService provideSyncService(AppPreferences preferences) {
    return new SyncService(preferences);
  }

  public UsageTracker provideUsageTracker(ApiService schedulers, AppPreferences preferences) {
    return new UsageTracker(schedulers, preferences);
  }

  public StartupHelper provideStartupHelper(Context context) {
    return new StartupHelper(context);
  }

  public AppController provideAppController(App app, AppPreferences preferences, ApiService schedulers) {
    return new AppController(app, preferences, schedulers);
  }

  public WebViewHelper provideWebViewHelper() {
    return new WebViewHelper();
  }

  /**
   * AppState is built from the context alone and depends on no other provided object.
   */
  public AppState provideAppState(Context context) {
    return new AppState(context);
  }
}
