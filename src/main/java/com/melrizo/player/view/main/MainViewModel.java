/*
 * Drives the player screen by choosing, from the stored device, the pairing request, the network
 * state and resource flags, whether to show standalone default content, paired content, a pairing
 * code or an error screen. create reads stored state and start registers listeners and subscribes
 * to the stored device stream, so every device the store emits goes through applyDevice; stop
 * undoes that registration. When online, ensureAppRunning refreshes device info and config and
 * starts background work, or first goes through auto pairing or registration to obtain a pairing
 * request. Most callbacks read the shared fields device, deviceRequest, appConfig, isForeground,
 * isNetworkConnected and isStandalone, and return early once stop has cleared isForeground.
 * Network and storage work runs on a background scheduler and delivers results on the main thread.
 */
package com.melrizo.player.view.main;

import app.player.ui.PlayerView;

import app.connectivity.DeviceState;

import AppResources.BoolIds;
import AppResources.DrawableIds;
import AppResources.StringIds;

import storage.DeviceCache;
import download.DownloadResult;
import downloader.PlaylistDownloader;

import resume.ResumeStore;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableFloat;
import androidx.databinding.PropertyChangeRegistry;
import androidx.lifecycle.MutableLiveData;

import app.socket.ResultCallback;
import app.socket.SocketApi;

import api.ApiService;

import store.AutoUpdateStore;

import app.device.AppPreferences;
import app.device.DeviceUuid;

import updater.AppUpdater;

import app.device.api.ServerOverride;
import app.device.api.ServerDomainManager;

import standalone.StandaloneController;

import syncplay.SyncPlayController;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melrizo.player.App;
import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.data.AppWorkingController;
import com.melrizo.player.data.remote.RetrofitException;
import com.melrizo.player.data.updater.AppVersionLatestEx;
import com.melrizo.player.data.updater.UpdateAppWorker;
import com.melrizo.player.util.KioskMessageRouter;
import com.melrizo.player.util.AddressFormatter;
import com.melrizo.player.util.Logger;
import com.melrizo.player.util.DeviceCommandSender;
import com.melrizo.player.util.AppNotifier;
import com.melrizo.player.util.SignatureUtil;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.AppUtils;
import com.melrizo.player.util.AdminConnectionManager;
import com.melrizo.player.util.AesCipherUtil;
import com.melrizo.player.util.AutoPairUtils;
import com.melrizo.player.util.provisioning.ProvisioningController;
import com.melrizo.player.util.provisioning.ProvisioningFiles;
import com.melrizo.player.util.EsperClient;
import com.melrizo.player.util.synctime.client.Host;
import com.melrizo.player.util.ExternalPort;
import com.melrizo.player.util.ByteFormatUtil;
import com.melrizo.player.view.base.BaseViewModel;
import com.melrizo.player.view.base.LoadingView;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.AutoPairData;
import com.melrizo.player.vo.AutoUpdate;
import com.melrizo.player.vo.ComConnection;
import com.melrizo.player.vo.CommandExecution;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceRequest;
import com.melrizo.player.vo.DeviceRest;
import com.melrizo.player.vo.DisplayStandaloneData;
import com.melrizo.player.vo.ErrorObject;
import com.melrizo.player.vo.EsperDeviceRes;
import com.melrizo.player.vo.EsperInfo;
import com.melrizo.player.vo.PlayerData;
import com.melrizo.player.vo.Playlists;
import com.melrizo.player.vo.PowerByMelriZo;
import com.melrizo.player.vo.UpdateDeviceFeature;

import schedule.ScheduleView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import java.security.cert.CertificateNotYetValidException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import usage.UsageTracker;

import content.ContentController;
import content.DisplayPowerController;
import content.PlayerDataManager;

import network.NetworkMonitor;

import sync.SyncListener;
import sync.SyncService;

import sensor.SensorPort;

import app.playback.AssetPoller;

/**
 * Acts as the listener for the network monitor, provisioning, content, sync, cache,
 * admin-connection and work controllers; it is passed as `this` to several of them in the
 * constructor, so their callbacks arrive here before start has run.
 */
public class MainViewModel extends BaseViewModel<PlayerView> implements ScheduleView.RefreshListener,
        NetworkMonitor.NetworkListener, ProvisioningController.Callback, AssetPoller.AssetListener, SyncListener,
        DeviceCache.DeviceListener, AdminConnectionManager.AdminListener, ContentController.ContentListener,
        AppWorkingController.WorkingListener {
    /**
     * Upper end of the range zipped with each registration error in delayRegistrationRetry.
     */
    private final int retryCount = 15;

    // databinding
    public final ObservableBoolean isPaired = new ObservableBoolean();
    /**
     * Set to true by showErrorState and showPairingCode.
     */
    public final ObservableBoolean showPairingScreen = new ObservableBoolean();
    /**
     * True while content is expected on screen; updateScreenShareCode hides the share overlay
     * instead of showing the URL while this is set.
     */
    public final ObservableBoolean isLoading = new ObservableBoolean();
    /**
     * Raised only by onOfflineCheck after the one-minute offline timer fires, and lowered by
     * updateOfflineTimer once the device is back online or the indicator is turned off.
     */
    public final ObservableBoolean showOfflineWarning = new ObservableBoolean(false);
    public final ObservableField<String> orientation = new ObservableField<>();
    public final ObservableField<String> pairingCode = new ObservableField<>();
    public final ObservableField<String> autoPairingUrl = new ObservableField<>();
    /**
     * Every change is forwarded to stateObservers by the callback added in the constructor.
     */
    public final ObservableField<String> toastMessage = new ObservableField<>();
    /**
     * Null means no error is shown; showErrorState sets it and clearError resets it.
     */
    public final ObservableField<ErrorObject> errorObject = new ObservableField<>();

    /**
     * The same instance is handed to PlayerDataManager and ContentController, so both write to the
     * one value the layout binds.
     */
    public final ObservableFloat volumeLevel = new ObservableFloat(0.0f);

    /**
     * Told of state no layout binds: the toast message.
     */
    public final PropertyChangeRegistry stateObservers = new PropertyChangeRegistry();

    /**
     * Whether this session plays in sync with other screens.
     */
    public final MutableLiveData<Boolean> playingState = new MutableLiveData<>(false);

    /**
     * Cleared both when the view model is cleared and at the end of reloadApp.
     */
    public final ResumeStore disposables2 = new ResumeStore();

    /**
     * Random per instance; it keys this session in the shared sync service and usage tracker, so
     * several instances can share those singletons without clashing.
     */
    public final String sessionId;
    /**
     * Server registration record holding the UUID, pairing code and auto-pairing URL; loaded in
     * create and replaced by applyRestDeviceRequest. Methods that read deviceRequest.UUID need
     * create to have run first.
     */
    private DeviceRequest deviceRequest;
    /**
     * Latest device; applyDevice swaps it in and keeps the previous one to compare against.
     */
    private Device device;

    /**
     * Provides the server override whose screen-share URL updateScreenShareCode uses when present.
     */
    public final ServerDomainManager screenShareSource;

    private final AutoUpdateStore localStore;
    private final DeviceUuid uuidProvider;
    private final RequestProxy api;
    private final AppPreferences prefs;
    private final AppUpdater updateChecker;

    private final AppWorkingController appWorkController;
    private final ContentController contentController;
    private final PlayerDataManager playerDataManager;
    private final AdminConnectionManager appStateMonitor;
    private final EsperClient esperClient;
    private final NetworkMonitor networkMonitor;
    private final ProvisioningController provisioningController;
    private final DeviceCache deviceCache;
    public final UsageTracker deviceSyncService;
    private final DisplayPowerController displayPowerController;

    private final SyncService syncPlayClient;
    public final StandaloneController standaloneController;
    public final ExternalPort externalPort;
    public final SyncPlayController syncPlayController;
    public final SensorPort serialSettings;
    /**
     * These five flags are read once from resources in the constructor and never change for the
     * life of the instance.
     */
    private final boolean isProvisioningEnabled;
    private final boolean isAutoProvision;
    private final boolean isImageErrorEnabled;
    private final boolean isTextErrorOnly;
    private final boolean isScreenShareEnabled;

    /**
     * Subscription to the stored device stream; kept apart from addDisposable so start can replace
     * it and stop can drop it.
     */
    private Disposable deviceSubscription;
    /**
     * Current preload playlist download; replaced each time loadPreloadPlaylist runs.
     */
    private Disposable playlistSubscription;
    /**
     * Current auto-pair request; disposed before a new one starts, so only one runs at a time.
     */
    private Disposable autoPairSubscription;

    private AppConfig appConfig;

    /**
     * True between start and stop; most callbacks and applyDevice do nothing while it is false.
     */
    private boolean isForeground;
    /**
     * Seeded from the live network check in start, then changed only in onNetworkChange.
     */
    private boolean isNetworkConnected;

    private Disposable offlineTimerSubscription;
    /**
     * Read from preferences in create and changed by setDisplayMode; standalone mode skips pairing
     * and error screens.
     */
    private boolean isStandalone;

    public MainViewModel(Context context, ApiService apiService, AutoUpdateStore store,
                         DeviceUuid deviceUuid, RequestProxy journal, AppUpdater updateChecker,
                         AppPreferences preferences, AdminConnectionManager connectionManager,
                         DisplayPowerController displayPowerController, EsperClient esperClient,
                         SocketApi socket, ServerDomainManager serverDomainManager,
                         KioskMessageRouter messageRouter) {
        // Builds every collaborator here and wires this view model in as their listener; nothing
        // starts running until start.
        super(context, apiService);
        // Generated before the work controller is built, because that controller takes the id.
        this.sessionId = UUID.randomUUID().toString();
        Logger.debug("MainViewModel::init " + sessionId);

        this.localStore = store;
        this.uuidProvider = deviceUuid;
        this.api = journal;
        this.updateChecker = updateChecker;
        this.prefs = preferences;
        this.appStateMonitor = connectionManager;
        this.esperClient = esperClient;
        this.displayPowerController = displayPowerController;
        // The monitor reports changes back through onNetworkChange, but only between start and
        // stop.
        this.networkMonitor = new NetworkMonitor(apiService, this);

        this.appWorkController = new AppWorkingController(sessionId, socket, journal, store, apiService,
                displayPowerController, serverDomainManager, preferences, this);
        this.screenShareSource = serverDomainManager;

        this.provisioningController = new ProvisioningController(
                context, apiService, preferences, store, journal, this);

        this.standaloneController = new StandaloneController(messageRouter, this);
        this.externalPort = new ExternalPort(context);
        this.externalPort.setMessageRouter(messageRouter);
        this.syncPlayController = new SyncPlayController(this);
        this.serialSettings = new SensorPort(context);
        // Sensor events go straight to the standalone controller rather than through this class.
        this.serialSettings.addListener(standaloneController);
        // The sync service, device cache and usage tracker come from the application object and
        // are shared across sessions, hence the sessionId-keyed calls to them.
        this.syncPlayClient = App.getInstance().syncService;

        this.isProvisioningEnabled = context.getResources().getBoolean(BoolIds.config_provisioning_enabled);
        this.isAutoProvision = context.getResources().getBoolean(BoolIds.config_auto_provision_enabled);

        this.isImageErrorEnabled = context.getResources().getBoolean(BoolIds.config_image_error_enabled);
        this.isTextErrorOnly = context.getResources().getBoolean(BoolIds.config_error_message_text_only_enabled);
        this.isScreenShareEnabled = context.getResources().getBoolean(BoolIds.config_server_domain_enabled);
        this.playerDataManager = new PlayerDataManager(displayPowerController, externalPort, volumeLevel, isProvisioningEnabled);
        this.contentController = new ContentController(
                apiService, displayPowerController, externalPort, volumeLevel, isProvisioningEnabled, this);
        this.deviceCache = App.getInstance().deviceCache;
        this.deviceSyncService = App.getInstance().usageTracker;
        // Bridges the toast field into stateObservers, so code listening there sees the change
        // without a layout binding.
        this.toastMessage.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                stateObservers.notifyChange(sender, propertyId);
            }
        });
    }

    @Override
    protected void onCleared() {
        // Only disposables2 is cleared here; subscriptions for start-bound work are released in
        // stop.
        super.onCleared();
        Logger.debug("MainViewModel::onCleared " + sessionId);
        disposables2.clear();
    }

    @Override
    public void create() {
        Logger.debug("MainViewModel::create " + sessionId);
        isPaired.set(false);
        isLoading.set(false);
        orientation.set(localStore.getOrientation());
        this.deviceRequest = localStore.getDeviceRequest();
        this.device = localStore.getDevice();
        this.appConfig = localStore.getDeviceConfig().convertToAppConfig();
        this.isStandalone = prefs.isStandaloneMode();
        deviceCache.setDevice(device);
        showDefaultContentOrPairing();
    }

    @Override
    public void pause() {
        super.pause();
        Logger.debug("MainViewModel::pause " + sessionId);
    }

    @Override
    public void resume() {
        Logger.debug("MainViewModel::resume " + sessionId);
    }

    @Override
    public void start() {
        // Marked foreground first, because applyDevice and the callbacks triggered below drop
        // their work while this is false.
        isForeground = true;
        // Must be set before handleNetworkReady and updateOfflineTimer, which both branch on it.
        isNetworkConnected = AddressFormatter.isNetworkAvailable();
        Logger.debug("MainViewModel::start sessionId " + sessionId
                + ", isNetworkConnected: " + isNetworkConnected);
        networkMonitor.start(context);
        deviceCache.addListener(this);
        appWorkController.register();
        // Subscribes before handleNetworkReady, so any device the store emits as a result of the
        // requests started there is applied.
        observeDeviceSubscribe();
        handleNetworkReady();
        updateOfflineTimer(prefs.isOfflineIndicator());
        if (isProvisioningEnabled) {
            appStateMonitor.addListener(this);
        }
    }

    @Override
    public void stop() {
        Logger.debug("MainViewModel::stop " + sessionId);
        isForeground = false;
        if (deviceSubscription != null) {
            deviceSubscription.dispose();
            deviceSubscription = null;
        }
        appWorkController.unregister();
        disposeAutoPairAndAppWork();
        networkMonitor.stop(context);
        if (offlineTimerSubscription != null) {
            offlineTimerSubscription.dispose();
        }
        provisioningController.stop();
        externalPort.release();
        standaloneController.stop();
        syncPlayController.stop();
        disposePlaylistLoad();
        unregisterSync();
        deviceCache.removeListener(this);
        deviceSyncService.endSession(sessionId);
        if (isProvisioningEnabled) {
            appStateMonitor.removeListener(this);
        }
        contentController.release();
    }

    public void onMediaAction(String action) {
        // Any media broadcast reloads the device cache; only a mount event, with provisioning on
        // and screen share off, also reaches the provisioning controller.
        deviceCache.reload();
        if (isProvisioningEnabled && !isScreenShareEnabled && "android.intent.action.MEDIA_MOUNTED".equals(action)) {
            provisioningController.onMediaMounted();
        }
        // Redraws only in standalone mode, as restartIfForeground returns otherwise.
        restartIfForeground();
    }

    @Override
    public void onDeviceUpdate() {
        if (!isForeground || device == null) {
            return;
        }
        contentController.update(device, isNetworkConnected);
    }

    @Override
    public void onPlayerDataChanged(PlayerData playerData) {
        if (!isForeground) {
            return;
        }
        onPlayerDataReceived(playerData);
    }

    /**
     * Player data from outside is shown only on a paired device, and is applied without a smooth
     * transition.
     */
    public void onPlayerDataReceived(PlayerData playerData) {
        if (isPaired()) {
            applyPlayerState(false, playerData);
        }
    }

    /**
     * Picks what to play, in this order: the given data, then standalone data, then sync-play
     * data, then the device's own data. An expired account reloads the player instead. When only
     * the device is left and its assignment is missing, the screen shows no content; a non-zero
     * content mode plays media instead, with mode 1 passed as true. For example, with no given,
     * standalone or sync data, an assigned device and mode 2, playMedia gets the device name,
     * false and the mode data.
     */
    private void applyPlayerState(boolean isSmoothly, PlayerData playerData) {
        if (device == null) {
            return;
        }
        PlayerView view = getView();
        if (device.isAccountExpired()) {
            isLoading.set(true);
            if (view != null) {
                view.reloadPlayer();
            }
        } else {
            PlayerData q = playerData;
            if (q == null) {
                q = standaloneController.getPlayerData();
            }
            if (q == null) {
                q = syncPlayController.getPlayerData();
            }
            if (q == null) {
                if (!device.isAssignment()) {
                    isLoading.set(false);
                    if (view != null) {
                        view.showNoContent();
                    }
                    return;
                }
                isLoading.set(true);
                q = device.getPlayerData();
                if (q == null) {
                    if (view != null) {
                        view.showNoContent();
                    }
                    return;
                }
                int mode = contentController.getMode();
                if (mode != 0) {
                    if (view != null) {
                        view.playMedia(device.deviceName, mode == 1, contentController.getModeData());
                    }
                    return;
                }
            } else {
                isLoading.set(true);
            }
            // isLoading was already set above, so it stays true even when no view is attached.
            if (view == null) {
                return;
            }
            view.showContent(isSmoothly, q, getPowerByMelriZo());
        }
    }

    /**
     * Returns null when the device hides the badge; otherwise it returns the config's badge, or a
     * default one when the config has none.
     */
    private PowerByMelriZo getPowerByMelriZo() {
        PowerByMelriZo powerByMelriZo = null;
        if (device != null && device.isShowMelrizo()) {
            if (appConfig != null) {
                powerByMelriZo = appConfig.powerbyMelriZo;
            }
            if (powerByMelriZo == null) {
                powerByMelriZo = new PowerByMelriZo();
            }
        }
        return powerByMelriZo;
    }

    @Override
    public void onDeactivated() {
        if (!isForeground) {
            return;
        }
        restartAppIfNeeded();
    }

    @Override
    public void onRefreshView() {
        if (!isForeground) {
            return;
        }
        PlayerView view = getView();
        if (view != null) {
            view.refreshSchedule();
        }
    }

    @Override
    public void onWakeCheck() {
        if (!isForeground) {
            return;
        }
        restartAppIfNeeded();
    }

    @Override
    public void onComplete() {
        PlayerView view = getView();
        if (view != null) {
            view.onRetry();
        }
    }

    @Override
    public void onActivated() {}

    @Override
    public void setWebSocketEnabled(boolean isOn) {
        if (isOn) {
            displayPowerController.screenOn();
        } else {
            displayPowerController.screenOff();
        }
    }

    @Override
    public void onAdminConnected(int count) {
        if (shouldHandleError()) {
            isLoading.set(false);
            showErrorState(ErrorObject.createAdminConnected(count));
        }
    }

    public Device getDevice() {
        return device;
    }

    /**
     * Reads the device itself, unlike the bound isPaired field, which can lag until showPaired or
     * onUnpaired update it.
     */
    private boolean isPaired() {
        return device != null && device.isPaired();
    }

    /**
     * All three fields must be non-empty; a request with an id and code but an empty auto-pairing
     * URL counts as none, so ensureAppRunning falls back to startAutoPair.
     */
    private boolean hasPairingRequest() {
        return deviceRequest != null && !TextUtils.isEmpty(deviceRequest._id)
                && !TextUtils.isEmpty(deviceRequest.pairingCode)
                && !TextUtils.isEmpty(deviceRequest.autoPairingUrl);
    }

    private boolean shouldHandleError() {
        return isForeground && !isStandalone && !isNetworkConnected && !isPaired();
    }

    @Override
    public void onConnectionChanged(ComConnection connection, List ports, ResultCallback callback) {
        externalPort.handleConnection(connection, ports, callback);
    }

    @Override
    public boolean handleCommand(ResultCallback callback) {
        if (isForeground && device != null) {
            addDisposable(localStore.clearAll()
                    .subscribeOn(schedulers.background())
                    .observeOn(schedulers.main())
                    .doOnComplete(() -> sendOkResponse(callback, null))
                    .delay(2L, TimeUnit.SECONDS)
                    .observeOn(schedulers.main())
                    .doOnSubscribe(this::showLoadingOnCommand)
                    .doFinally(this::hideLoading)
                    .subscribe(this::restartAfterCommand, error -> sendErrorResponse(callback, error)));
            return true;
        }
        callback.respond(CommandExecution.RESPONSE_ERROR);
        return false;
    }

    /**
     * Takes an unused Throwable so both responders share one shape.
     */
    private static void sendOkResponse(ResultCallback callback, Throwable error) {
        callback.respond(CommandExecution.RESPONSE_OK);
    }

    private static void sendErrorResponse(ResultCallback callback, Throwable error) {
        callback.respond(CommandExecution.RESPONSE_ERROR);
    }

    /**
     * These four getters feed the PollingData built in runAppWorking and
     * checkAndRecoverAppWorking; each resolves from the device and appConfig through DeviceUtils.
     */
    public int getPollingInterval() {
        return DeviceUtils.resolvePollingInterval(device, appConfig);
    }

    public int getEnsurePollingInterval() {
        return DeviceUtils.clampEnsurePollingInterval(appConfig);
    }

    public int getHeartbeatInterval() {
        return DeviceUtils.resolveHeartbeatInterval(device, appConfig);
    }

    public boolean isWebSocketEnabled() {
        return DeviceUtils.isWebSocketEnabled(device, appConfig);
    }

    /**
     * Prefers the UUID the server stored in the pairing request, and falls back to getOrCreateUuid
     * only when that is empty.
     */
    public String getDeviceUuid() {
        return deviceRequest != null && !TextUtils.isEmpty(deviceRequest.UUID)
                ? deviceRequest.UUID : getOrCreateUuid();
    }

    /**
     * Returns null until a device is loaded; otherwise it copies the device plus the work and
     * content controllers' current values into a new report.
     */
    public DeviceState getReportData() {
        if (device == null) {
            return null;
        }
        DeviceState report = new DeviceState();
        report.device = device;
        report.heartbeatSeconds = appWorkController.getWorkingState();
        report.pollingSeconds = appWorkController.getWorkingInfo();
        report.operationalScheduleAssigned = contentController.getState();
        return report;
    }

    public String getToastMessage() {
        return toastMessage.get();
    }

    @Override
    public void showMessage(String message, boolean isProgress) {
        PlayerView view = getView();
        if (view != null) {
            view.showImage(message, isProgress);
        }
    }

    @Override
    public void onSyncStatusChanged(int width, int height) {
        if (!isForeground) {
            return;
        }
        if (width == 1 && height == 3 && prefs.isShowOosToast()) {
            Toast.makeText(context,
                    context.getResources().getString(StringIds.msg_force_img_url_debugging),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNetworkChange(boolean isOnline) {
        if (!isForeground) {
            return;
        }
        if (this.isNetworkConnected == isOnline) {
            return;
        }
        Logger.debug("MainViewModel::onNetworkChange " + sessionId + ", " + isOnline);
        this.isNetworkConnected = isOnline;
        if (isOnline) {
            Toast.makeText(context, context.getResources().getString(StringIds.msg_network_connected), Toast.LENGTH_LONG).show();
            clearError();
            showDefaultContentOrPairing();
            ensureAppRunning();
            loadPreloadPlaylist();
        } else {
            showNotPairedError();
            disposeAutoPairAndAppWork();
            disposePlaylistLoad();
        }
        updateOfflineTimer(prefs.isOfflineIndicator());
    }

    @Override
    public void onSyncCheck() {
        if (!isForeground || device == null) {
            return;
        }
        restartAppIfNeeded();
    }

    /**
     * Rechecks the live network when the timer fires, so the warning appears only if the device is
     * still offline at that moment.
     */
    private void onOfflineCheck(Long tick) {
        if (prefs.isOfflineIndicator() && !AddressFormatter.isNetworkAvailable()) {
            showOfflineWarning.set(true);
        }
    }

    @Override
    public void onVolumeChange(int stepIndex) {
        if (!shouldHandleError()) {
            return;
        }
        showDefaultContentOrPairing();
        showNotPairedError();
    }

    private void refreshView() {
        LoadingView view = getView();
        if (view != null) {
            view.showLoading();
        }
    }

    private void hideLoading() {
        LoadingView view = getView();
        if (view != null) {
            view.hideLoading();
        }
    }

    private void checkVersionMessage() {
        // The minimum-version message takes precedence; the recommended message is used only when
        // it is non-empty and compareVersions returns -1 for the built-in version against the
        // recommended one. If neither applies, nothing is shown.
        String str;
        if (DeviceUtils.compareVersions("45.17.26", appConfig.minVersion) == -1) {
            str = appConfig.minVersionMsg;
        } else if (!appConfig.recommendedVersionMsg.isEmpty()
                && DeviceUtils.compareVersions("45.17.26", appConfig.recommendedVersion) == -1) {
            str = appConfig.recommendedVersionMsg;
        } else {
            str = null;
        }

        PlayerView view = getView();
        if (str != null && view != null) {
            view.showError(str);
        }
    }

    public void refreshPairingCode() {
        // Decrypts the stored device key on the background scheduler and shows the result as a
        // toast, with loading shown while it runs.
        addDisposable(Single.fromCallable(this::getLocalDeviceKey)
                .subscribeOn(schedulers.background())
                .observeOn(schedulers.main())
                .doOnSubscribe(this::showLoadingOnKeyLoad)
                .doFinally(this::hideLoading)
                .subscribe(this::showText));
    }

    private void showText(String text) {
        PlayerView view = getView();
        if (view != null) {
            view.showToast(text);
        }
    }

    public void saveDeviceKey(String key) {
        // Encrypts and stores the key, waits one second, then stops playback; loading stays on for
        // the whole chain.
        addDisposable(Single.fromCallable(() -> saveLocalDeviceKey(key))
                .delay(1L, TimeUnit.SECONDS)
                .subscribeOn(schedulers.background())
                .observeOn(schedulers.main())
                .doOnSubscribe(this::showLoadingOnKeySave)
                .doFinally(this::hideLoading)
                .subscribe(this::onLocalDeviceKeySaved));
    }

    private Boolean saveLocalDeviceKey(String key) {
        String encrypted = AesCipherUtil.encrypt(key);
        prefs.saveEncryptedDeviceKey(encrypted);
        return Boolean.TRUE;
    }

    private void onLocalDeviceKeySaved(Boolean isSaved) {
        PlayerView view = getView();
        if (view != null) {
            view.stopPlayback();
        }
    }

    public void resetDevice() {
        // Clears all stored data, then rebuilds state in place with reloadApp.
        addDisposable(localStore.clearAll()
                .subscribeOn(schedulers.background())
                .observeOn(schedulers.main())
                .doOnSubscribe(this::showLoadingOnClear)
                .doFinally(this::hideLoading)
                .subscribe(this::reloadApp));
    }

    public void refreshAppState() {
        // Clears stored data, waits half a second, then restarts the app or reloads in place
        // depending on the overlay permission.
        addDisposable(localStore.clearAll()
                .delay(500L, TimeUnit.MILLISECONDS)
                .subscribeOn(schedulers.background())
                .observeOn(schedulers.main())
                .doOnSubscribe(this::showLoadingOnRestart)
                .doFinally(this::hideLoading)
                .subscribe(this::restartWhenReady));
    }

    public void checkAndRecoverAppWorking(boolean isNoFragment) {
        // Restarts background work through the controller's own check when online with a pairing
        // request, and redraws content when no fragment is attached and the device is standalone
        // or paired. The bound isPaired field is passed as the instance itself, not as a snapshot.
        Logger.info("MainViewModel::checkAndRecoverAppWorking " + sessionId +
                ", mIsForeground: " + isForeground
                + ", isNetworkConnected: " + isNetworkConnected
                + ", isDeviceRequested: " + hasPairingRequest()
                + ", isDevicePaired: " + isPaired()
                + ", isNoFragment: " + isNoFragment);
        if (!isForeground) {
            return;
        }
        if (isNetworkConnected && hasPairingRequest()) {
            int pollingInterval = getPollingInterval();
            int ensurePollingInterval = getEnsurePollingInterval();
            boolean wsEnabled = isWebSocketEnabled();
            int heartbeatInterval = getHeartbeatInterval();
            appWorkController.restartIfNeeded(new AppWorkingController.PollingData(
                    deviceRequest.UUID, wsEnabled, pollingInterval, ensurePollingInterval, heartbeatInterval, isPaired));
        }
        if (isNoFragment && (isStandalone || isPaired())) {
            restartAppIfNeeded();
        }
    }

    public void checkAppVersion() {
        // Success passes a file name to checkLicense, which posts an update notification; failure
        // goes to showVersionError.
        addDisposable(updateChecker.checkForUpdate(context, "45.17.26")
                .subscribeOn(schedulers.background())
                .observeOn(schedulers.main())
                .doOnSubscribe(this::showLoadingOnVersionCheck)
                .doFinally(this::hideLoading)
                .subscribe(this::checkLicense, this::showVersionError));
    }

    public void syncHost(Host host) {
        // Host changes reach the sync client only when the device has sync play enabled.
        if (device != null && device.syncPlay) {
            syncPlayClient.setHost(host);
        }
    }

    /**
     * Starts this session's sync again, so its screens line up at once.
     */
    public void syncNow() {
        registerSync();
    }

    public void updateSyncIndex(int index) {
        if (device != null && device.syncPlay) {
            syncPlayClient.sendIndex(sessionId, index);
        }
    }

    public void setScreenSize(int width, int height) {
        // Sends the screen size to the server as fire-and-forget; both the result and any error
        // are ignored.
        addDisposable(api.updateIntervals(deviceRequest.UUID, width, height)
                .subscribeOn(schedulers.background())
                .subscribe(MainViewModel::ignoreScreenSizeResult, MainViewModel::ignoreScreenSizeError));
    }

    public void setOfflineIndicator(boolean isOfflineIndicator) {
        // Applies the preference and timer locally first, then reports the new value to the server
        // without waiting for the reply.
        prefs.setOfflineIndicator(isOfflineIndicator);
        updateOfflineTimer(isOfflineIndicator);

        UpdateDeviceFeature feature = new UpdateDeviceFeature();
        feature.isDisplayOfflineIndicator = isOfflineIndicator;
        addDisposable(api.updateDeviceFeature(deviceRequest.UUID, feature)
                .subscribeOn(schedulers.background())
                .subscribe());
    }

    public void setAutoUpdate(AutoUpdate autoUpdate) {
        // When the choice differs from the device's flag, the server is updated first and the
        // update job is queued only after it replies; otherwise the job is queued at once. For
        // example, a device with auto update disabled and an off choice skips the server call.
        boolean isOff = autoUpdate.isOff();
        if (device != null && isOff != device.isDisableAutoUpdate()) {
            UpdateDeviceFeature feature = new UpdateDeviceFeature();
            feature.isDisableAutoUpdate = isOff;
            addDisposable(api.updateDeviceFeature(deviceRequest.UUID, feature)
                    .subscribeOn(schedulers.background())
                    .observeOn(schedulers.main())
                    .doOnSubscribe(this::showLoadingOnAutoUpdate)
                    .doFinally(this::hideLoading)
                    .subscribe((rest) -> updateAppFromRest(autoUpdate, rest)));
        } else {
            UpdateAppWorker.enqueueUpdate(this.context, autoUpdate);
        }
    }

    public void setDownloadingStatus(boolean isDownloading) {
        // The server field is the inverse of the local preference, so showing downloads sends
        // false.
        prefs.setShowDownloading(isDownloading);

        UpdateDeviceFeature feature = new UpdateDeviceFeature();
        feature.isDownloadingStatusDisabled = !isDownloading;
        addDisposable(api.updateDeviceFeature(deviceRequest.UUID, feature)
                .subscribeOn(schedulers.background())
                .subscribe());
    }

    public void setDisplayMode(boolean isStandalone) {
        // Redraws for the new mode; leaving standalone also cancels auto pairing and background
        // work and then restarts the network flow.
        this.isStandalone = isStandalone;
        showDefaultContentOrPairing();
        if (!isStandalone) {
            disposeAutoPairAndAppWork();
            handleNetworkReady();
        }
    }

    public void refreshDevice() {
        // Fetches the device, converts it and saves it to the store; the subscriber ignores the
        // saved device, so the view changes only through the store's device stream.
        addDisposable(api.fetchDevice(deviceRequest.UUID)
                .flatMap(this::saveDeviceRest)
                .subscribeOn(schedulers.background())
                .observeOn(schedulers.main())
                .doOnSubscribe(this::showLoadingOnDeviceFetch)
                .doFinally(this::hideLoading)
                .subscribe(MainViewModel::ignoreFetchedDevice));
    }

    private SingleSource<Device> saveDeviceRest(DeviceRest rest) {
        return localStore.saveDevice(rest.convertToDevice());
    }

    private void refreshDeviceInfo() {
        // Reports device info as fire-and-forget, and also reports Esper info when that is enabled
        // in resources.
        addDisposable(api.updateDeviceInfo(deviceRequest.UUID)
                .subscribeOn(schedulers.background())
                .subscribe(MainViewModel::ignoreDeviceInfoResult, MainViewModel::ignoreDeviceInfoError));
        if (context.getResources().getBoolean(BoolIds.config_esper_enabled)) {
            fetchEsperDevice();
        }
    }

    private void fetchEsperDevice() {
        // Each Esper info item from the client is posted to the server under this device's UUID.
        addDisposable(esperClient.newRequest()
                .flatMapSingle(this::requestEsperInfo)
                .subscribeOn(schedulers.background())
                .subscribe(MainViewModel::ignoreEsperResult, MainViewModel::ignoreEsperError));
    }

    private SingleSource<EsperDeviceRes> requestEsperInfo(EsperInfo info) {
        return api.updateEsperInfo(deviceRequest.UUID, info);
    }

    private void loadDeviceConfig() {
        // Saves and applies the first server config; any failure, including an empty list, is
        // replaced by loadFallbackConfig, so applyDeviceConfig still gets a config.
        addDisposable(api.getDeviceConfigs()
                .map(this::saveFirstDeviceConfig)
                .onErrorReturn(this::loadFallbackConfig)
                .subscribeOn(schedulers.background())
                .observeOn(schedulers.main())
                .subscribe(this::applyDeviceConfig));
    }

    private DeviceConfig saveFirstDeviceConfig(List<DeviceConfig> list) {
        // Throwing here routes an empty or null-first list into the onErrorReturn fallback.
        if (list.isEmpty() || list.get(0) == null) {
            throw new NullPointerException("device config is null");
        }
        DeviceConfig config = list.get(0);
        localStore.saveDeviceConfig(config);
        return config;
    }

    // Falls back to the stored config, or to the bundled one when nothing was stored yet
    private DeviceConfig loadFallbackConfig(Throwable error) {
        DeviceConfig config = localStore.getDeviceConfig();
        if (!TextUtils.isEmpty(config.getId())) {
            return config;
        }
        return ByteFormatUtil.readConfig(context, "conf.json");
    }

    private void applyDeviceConfig(DeviceConfig config) {
        // Only positive slide duration and timeout values overwrite the stored preferences, so a
        // zero from the server keeps the previous value.
        if (config == null) {
            return;
        }
        appConfig = config.convertToAppConfig();
        if (config.getSlideDuration() > 0) {
            prefs.setSlideDuration(config.getSlideDuration());
        }
        if (config.getApiTimeout() > 0) {
            prefs.setApiTimeout(config.getApiTimeout());
        }
        appWorkController.setDeviceConfig(config);
        checkVersionMessage();
        PlayerView view = getView();
        if (view != null) {
            view.applyConfig(appConfig);
        }
    }

    private void applyDevice(Device device) {
        // Central handler for every device the store emits. The new device replaces the old one
        // and goes into the cache before anything else reads it; pairing, interval and sync
        // decisions compare against the previous device. It then pushes the device to the sync,
        // port, standalone, player-data and content collaborators, runs provisioning when enabled,
        // and updates auto update.
        if (!isForeground || device == null) {
            return;
        }
        Device oldDevice = this.device;
        this.device = device;
        deviceCache.setDevice(device);
        registerSync();
        if (isStandalone) {
            showDefaultContent();
        } else {
            evaluatePairing(oldDevice);
        }
        applyOrientation();
        restartIfIntervalChanged(oldDevice);
        applyOfflineIndicator();
        applyDownloadStatus();
        loadPreloadPlaylist();
        deviceSyncService.trackDevice(sessionId, this.device);
        syncPlayController.setDevice(this.device);
        externalPort.setComData(this.device.externalComData);
        standaloneController.setDevice(this.device);
        playerDataManager.update(this.device, isNetworkConnected);
        contentController.update(this.device, isNetworkConnected);
        if (isProvisioningEnabled && !isScreenShareEnabled) {
            provisionDevice();
            // Provisioning uses the server UUID when there is one, and the local one otherwise.
            String uuid = deviceRequest.UUID;
            if (TextUtils.isEmpty(uuid)) {
                uuid = getOrCreateUuid();
            }
            provisioningController.update(uuid, isPaired());
        }
        prefs.setDeviceLoaded(true);
        notifyDeviceChanged();
        updateAutoUpdate();
    }

    private void notifyDeviceChanged() {
        PlayerView view = getView();
        if (device != null && view != null) {
            view.showDevice(device);
        }
    }

    private void evaluatePairing(Device oldDevice) {
        // Condition: the old device was paired or the new one is not. Otherwise the device has
        // just become paired, so showPaired runs and then a full redraw. For a device that has
        // become unpaired while the screen still shows paired, onUnpaired runs. When both are
        // paired, a player or assignment change forces a full redraw; other differences give a
        // smooth redraw, and no difference does nothing. Example: both paired and only the
        // background differs, so updateViewState(true) runs.
        if (oldDevice != null && oldDevice.isPaired() || !device.isPaired()) {
            if (!device.isPaired() && isPaired.get()) {
                onUnpaired();
                return;
            }
            if (oldDevice == null || !device.isPaired()) {
                return;
            }
            if (!oldDevice.isPlayerChange(device) && !oldDevice.isAssignmentChange(device)) {
                if (!oldDevice.isDiffAssignment(device) && !oldDevice.isDiffLastUpdateDate(device)
                        && !oldDevice.isDiffBackground(device) && !oldDevice.isContentTagChange(device)) {
                    return;
                }
                updateViewState(true);
                return;
            }
        } else {
            showPaired();
        }
        updateViewState(false);
    }

    private void applyDeviceRest2(DeviceRest deviceRest) {
        // Successful registration clears any error shown by the retry loop before applying the
        // request.
        clearError();
        applyRestDeviceRequest(deviceRest);
    }

    private void applyRestDeviceRequest(DeviceRest rest) {
        // Stores the new pairing request, then starts info refresh, config loading and background
        // work, all of which read its UUID.
        DeviceRequest request = deviceRequest = rest.convertToDeviceRequest();
        localStore.saveDeviceRequest(request);
        refreshDeviceInfo();
        loadDeviceConfig();
        runAppWorking();
        if (rest.isPaired()) {
            showPaired();
            // An assigned device expects content soon, so loading is raised right after showPaired
            // has cleared it.
            if (rest.isAssigned()) {
                isLoading.set(true);
            }
        } else {
            showPairingCode();
        }
    }

    private void handleNetworkReady() {
        // Offline shows the unpaired error; online starts work or pairing.
        if (!isNetworkConnected) {
            showNotPairedError();
        } else {
            ensureAppRunning();
        }
    }

    private void disposeAutoPairAndAppWork() {
        disposeSubscription(autoPairSubscription);
        appWorkController.cancel();
    }

    private void disposeSubscription(Disposable subscription) {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    private void showNotPairedError() {
        // Standalone or paired devices never show this error. Otherwise the image error is used
        // unless text-only is set, then the network error when screen share is on, and the text
        // message in every other case.
        if (isStandalone || isPaired()) {
            return;
        }
        if (isImageErrorEnabled && !isTextErrorOnly) {
            showErrorState(ErrorObject.createImageType(DrawableIds.error_text_image, DrawableIds.error_text_image_top));
        } else if (isScreenShareEnabled) {
            showErrorState(ErrorObject.createNetworkType());
        } else {
            String text = context.getString(StringIds.msg_no_device_information);
            showErrorState(ErrorObject.createTextType(text));
        }
    }

    private void showErrorState(ErrorObject object) {
        // Error screens reuse the pairing screen area.
        showPairingScreen.set(true);
        errorObject.set(object);
    }

    private void clearError() {
        errorObject.set(null);
    }

    /**
     * These showLoadingOn* methods are doOnSubscribe consumers that show the loading view as each
     * chain starts; the matching doFinally calls hideLoading.
     */
    private void showLoadingOnClear(Disposable subscription) {
        refreshView();
    }

    private void showLoadingOnKeyLoad(Disposable subscription) {
        refreshView();
    }

    private void showLoadingOnRestart(Disposable subscription) {
        refreshView();
    }

    private void showLoadingOnKeySave(Disposable subscription) {
        refreshView();
    }

    private void showLoadingOnCommand(Disposable subscription) {
        refreshView();
    }

    private void showLoadingOnDeviceFetch(Disposable subscription) {
        refreshView();
    }

    private void showLoadingOnAutoUpdate(Disposable subscription) {
        refreshView();
    }

    private void showLoadingOnVersionCheck(Disposable subscription) {
        refreshView();
    }

    /**
     * The server reply is not used; it only signals that the feature update succeeded before the
     * job is queued.
     */
    private void updateAppFromRest(AutoUpdate autoUpdate, DeviceRest rest) {
        UpdateAppWorker.enqueueUpdate(this.context, autoUpdate);
    }

    private void updateAutoUpdate() {
        // Brings the stored auto-update setting in line with the device's disable flag and queues
        // the update job only when they differ. Example: a device with the flag true and a stored
        // setting that is not off saves the off setting and queues it.
        boolean isAutoUpdate = device.isDisableAutoUpdate();
        if (localStore.getAutoUpdate().isOff() != isAutoUpdate) {
            AutoUpdate autoUpdate;
            if (isAutoUpdate) {
                autoUpdate = AutoUpdate.autoUpdateOff();
            } else {
                autoUpdate = AutoUpdate.autoUpdateDefault();
            }
            localStore.saveAutoUpdate(autoUpdate);
            UpdateAppWorker.enqueueUpdate(context, autoUpdate);
        }
    }

    private void checkLicense(String filename) {
        AppNotifier.notifyUpdate(context, filename);
    }

    /**
     * Zip combiner that keeps the error and drops the index.
     */
    private static Throwable passThroughError(Throwable error, Integer integer) {
        return error;
    }

    /**
     * Every retry waits four seconds, whatever the error.
     */
    private static Publisher<?> retryDelay(Throwable error) {
        return Flowable.timer(4L, TimeUnit.SECONDS);
    }

    // Registration keeps retrying after a delay; access errors are shown meanwhile
    private Publisher<?> retryRegistration(Flowable<Throwable> errors) {
        return errors.flatMap(this::delayRegistrationRetry);
    }

    private Publisher<?> delayRegistrationRetry(Throwable error) {
        // Access errors are shown but still retried. Because just emits once, the zip yields one
        // pair, so each error gives exactly one four-second wait before the next attempt.
        if (isNotValidCertificate(error)) {
            showErrorState(ErrorObject.createTextType(context.getString(StringIds.msg_error_registration_denied)));
        }
        return Flowable.just(error)
                .zipWith(Flowable.range(1, retryCount), MainViewModel::passThroughError)
                .flatMap(MainViewModel::retryDelay);
    }

    // Auto pairing keeps retrying after a delay unless the device is unknown to the server
    private Publisher<?> retryAutoPair(Flowable<Throwable> errors) {
        return errors.flatMap(this::delayAutoPairRetry);
    }

    private Publisher<?> delayAutoPairRetry(Throwable error) {
        // An unknown device ends the retry with an error, which handleRestFailure turns into a
        // registration; any other error retries after four seconds.
        if (isMissingDevice(error)) {
            return Flowable.error(error);
        }
        return Flowable.timer(4L, TimeUnit.SECONDS);
    }

    private boolean isMissingDevice(Throwable error) {
        // True only for a RetrofitException whose direct cause is a NoSuchElementException.
        return error instanceof RetrofitException && error.getCause() != null
                && error.getCause() instanceof NoSuchElementException;
    }

    private boolean isNotValidCertificate(Throwable error) {
        // Matches a 403 response that carries an error body with code 403, or any
        // CertificateNotYetValidException found by walking the cause chain.
        if (error instanceof RetrofitException) {
            RetrofitException exception = (RetrofitException) error;
            if (exception.getKind() == RetrofitException.Kind.HTTP_403_WITH_DATA
                    && exception.getErrorResponse() != null && exception.getErrorResponse().error == 403) {
                return true;
            }
        }
        do {
            if (error instanceof CertificateNotYetValidException) {
                return true;
            }
            error = error.getCause();
        } while (error != null);
        return false;
    }

    private boolean canRunApp() {
        // Callers reach this only after hasPairingRequest has passed, so deviceRequest is non-null
        // here.
        return !isProvisioningEnabled || deviceRequest.isPaired() || isPaired();
    }

    public void autoPair(String key) {
        // Cancels any earlier attempt, then retries until it succeeds or the server does not know
        // the device. doOnError sits before retryWhen, so every failed attempt shows the auto-pair
        // error except a missing device.
        String uuid = getOrCreateUuid();
        AutoPairData data = AutoPairData.generate(uuid, key);
        disposeSubscription(autoPairSubscription);
        addDisposable(autoPairSubscription = api.autoPair(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(this::onAutoPairError)
                .retryWhen(this::retryAutoPair)
                .subscribe(rest -> onAutoPairResult(uuid, rest), this::handleRestFailure));
    }

    private void onAutoPairError(Throwable error) {
        if (!isMissingDevice(error)) {
            showErrorState(ErrorObject.createTextType(context.getString(StringIds.msg_error_auto_pair)));
        }
    }

    private void onAutoPairResult(String uuid, DeviceRest rest) {
        clearError();
        // The reply is accepted only when it has an id and its cpuid matches the sent UUID,
        // ignoring case; anything else falls back to registration.
        if (rest != null && !TextUtils.isEmpty(rest._id) && uuid.equalsIgnoreCase(rest.cpuid)) {
            applyRestDeviceRequest(rest);
        } else {
            fetchDeviceFromServer();
        }
    }

    private void handleRestFailure(Throwable error) {
        // retryAutoPair ends only for a missing device, so that is the case handled here, by
        // falling back to registration.
        clearError();
        if (isMissingDevice(error)) {
            fetchDeviceFromServer();
        }
    }

    private void showDefaultContent() {
        // Standalone content: no error, the bound pairing flag follows the device, loading is on,
        // and the view gets empty standalone data without a badge.
        errorObject.set(null);
        isPaired.set(isPaired());
        isLoading.set(true);
        PlayerView view = getView();
        if (view != null) {
            view.showContent(false, new DisplayStandaloneData(), null);
        }
    }

    private void showDefaultContentOrPairing() {
        // Order of precedence: standalone, then paired, then pairing code; when none applies, the
        // screen is left unchanged.
        if (isStandalone) {
            showDefaultContent();
        } else if (isPaired()) {
            showPaired();
            updateViewState(false);
            updateScreenShareCode();
        } else if (hasPairingRequest()) {
            showPairingCode();
        }
    }

    private void showPaired() {
        isPaired.set(true);
        isLoading.set(false);
    }

    private void showPairingCode() {
        // The auto-pairing URL is published only when enabled in resources; the code always is.
        showPairingScreen.set(true);
        pairingCode.set(deviceRequest.pairingCode);
        if (context.getResources().getBoolean(BoolIds.config_auto_pairing_url_enabled)) {
            autoPairingUrl.set(deviceRequest.autoPairingUrl);
        }
        isLoading.set(false);
        isPaired.set(false);
        updateScreenShareCode();
    }

    private void onUnpaired() {
        // Falls back to pairing again: shows the code when a request exists, otherwise restarts
        // work or pairing, and clears content in both cases.
        isPaired.set(false);
        isLoading.set(false);
        if (hasPairingRequest()) {
            showPairingCode();
        } else {
            ensureAppRunning();
        }
        PlayerView view = getView();
        if (view != null) {
            view.showNoContent();
        }
    }

    private void updateScreenShareCode() {
        // The URL is the override's screen-share prefix, or a built-in default when there is no
        // override, followed by the UUID. The signed form is shown, or the plain URL when signing
        // returns empty.
        if (!isScreenShareEnabled) {
            return;
        }
        PlayerView view = getView();
        if (view == null) {
            return;
        }
        if (isLoading.get()) {
            view.hideOverlay();
        } else {
            ServerOverride domain = screenShareSource.getServerOverride();
            String url = (domain != null ? domain.screenShareUrl : "https://screenshare.example/?room_id=")
                    + deviceRequest.UUID;
            String signedUrl = SignatureUtil.appendSmallUrlSignature(url, deviceRequest.UUID);
            view.showUrl(!TextUtils.isEmpty(signedUrl) ? signedUrl : url);
        }
    }

    private void fetchDeviceFromServer() {
        // Registers under the local UUID and retries after each failure, so results reach
        // applyDeviceRest2 only on success.
        addDisposable(api.registerDevice(getOrCreateUuid(), isProvisioningEnabled)
                .retryWhen(this::retryRegistration)
                .subscribeOn(schedulers.background())
                .observeOn(schedulers.main())
                .subscribe(this::applyDeviceRest2, this::handleFetchError));
    }

    private void startAutoPair() {
        // An empty key or the literal 111111 skips auto pairing and registers directly.
        String key = AutoPairUtils.getPairingCode();
        if (!TextUtils.isEmpty(key) && !key.equalsIgnoreCase("111111")) {
            autoPair(key);
        } else {
            fetchDeviceFromServer();
        }
    }

    private void observeDeviceSubscribe() {
        // Disposes any earlier subscription so repeated start calls keep a single one.
        if (deviceSubscription != null) {
            deviceSubscription.dispose();
        }
        deviceSubscription = localStore.observeDevice()
                .observeOn(schedulers.main())
                .subscribe(this::applyDevice);
    }

    private void disposePlaylistLoad() {
        if (playlistSubscription != null) {
            playlistSubscription.dispose();
            playlistSubscription = null;
        }
    }

    private void applyOrientation() {
        // Applies only a non-empty server orientation that differs from the stored one, ignoring
        // case, then saves it and tells the view.
        if (!TextUtils.isEmpty(device.orientation)
                && !localStore.getOrientation().equalsIgnoreCase(device.orientation)) {
            orientation.set(device.orientation);
            localStore.saveOrientation(device.orientation);
            PlayerView view = getView();
            if (view != null) {
                view.showStatus(device.orientation);
            }
        }
    }

    private void applyOfflineIndicator() {
        // Null means the device does not specify a value, so the stored preference stays as it is.
        Boolean newValue = device.offlineIndicator();
        if (newValue != null && newValue != prefs.isOfflineIndicator()) {
            prefs.setOfflineIndicator(newValue);
            updateOfflineTimer(newValue);
            PlayerView view = getView();
            if (view != null) {
                view.setLoading(newValue);
            }
        }
    }

    private void applyDownloadStatus() {
        // The device reports disabled while the preference stores shown, so equal values mean they
        // disagree. Example: disabled true with shown true sets shown to false and passes false to
        // the view.
        Boolean newValue = device.downloadingStatusDisabled();
        if (newValue != null && newValue == prefs.isShowDownloading()) {
            prefs.setShowDownloading(!newValue);
            PlayerView view = getView();
            if (view != null) {
                view.setScreenOn(!newValue);
            }
        }
    }

    private void loadPreloadPlaylist() {
        // Cancels any running download first, so only the latest preload list is fetched; results
        // are ignored and errors are printed.
        disposePlaylistLoad();
        if (device != null) {
            Playlists preloadPlaylist = device.preloadPlaylist;
            if (preloadPlaylist != null) {
                playlistSubscription = new PlaylistDownloader(preloadPlaylist).download()
                        .subscribeOn(schedulers.background())
                        .observeOn(schedulers.main())
                        .subscribe(MainViewModel::ignorePlaylistResult, Throwable::printStackTrace);
            }
        }
    }

    private void restartIfIntervalChanged(Device oldDevice) {
        // Restarts background work only when an interval changed between two known devices and a
        // pairing request exists.
        if (oldDevice != null && oldDevice.isIntervalChange(device) && hasPairingRequest()) {
            runAppWorking();
        }
    }

    private void updateOfflineTimer(boolean isOfflineIndicator) {
        // One-shot check one minute after going offline with the indicator on. Example: offline at
        // start with the indicator on arms the timer, and going online before it fires disposes it
        // and hides the warning.
        boolean isOffline = isOfflineIndicator && !isNetworkConnected;
        if (offlineTimerSubscription != null) {
            offlineTimerSubscription.dispose();
        }
        if (isOffline) {
            offlineTimerSubscription = Single.timer(1L, TimeUnit.MINUTES)
                    .observeOn(schedulers.main())
                    .subscribe(this::onOfflineCheck);
        } else {
            showOfflineWarning.set(false);
        }
    }

    /**
     * With overlay permission the whole app restarts; otherwise state is rebuilt in place.
     */
    private void restartWhenReady() {
        if (AppUtils.isOverlayAllowed(context)) {
            DeviceUtils.restartApp(context);
        } else {
            reloadApp();
        }
    }

    private void restartAfterCommand() {
        if (AppUtils.isOverlayAllowed(context)) {
            DeviceUtils.restartApp(context);
        } else {
            reloadApp();
        }
    }

    private void reloadApp() {
        // In-place restart: cancels pairing and work, restarts the network flow, redraws, then
        // clears disposables2.
        disposeAutoPairAndAppWork();
        handleNetworkReady();
        restartAppIfNeeded();
        disposables2.clear();
    }

    private void provisionDevice() {
        // Sends device info and config each time a device is applied; the setup command goes out
        // only for auto provisioning when config or timezone is not done and no auto-config
        // directory exists.
        if (deviceRequest != null && device != null) {
            DeviceCommandSender.sendDeviceInfo(context, deviceRequest, device);
            DeviceCommandSender.sendDeviceConfig(context, deviceRequest, device);
            if (isAutoProvision && !AutoPairUtils.isConfigOrTimezoneDone()
                    && ProvisioningFiles.findAutoConfigDir(context) == null) {
                DeviceCommandSender.sendSetup(context);
            }
        }
    }

    public void sendStatus(String key, String value, String code) {
        // Outgoing status messages go to the external port only with provisioning on and a device
        // loaded.
        if (isProvisioningEnabled && device != null) {
            externalPort.sendMessage(key, value, code);
        }
    }

    public void setOrientation(String currentlyOrientation) {
        // A local choice is saved first and then sent to the server; applyOrientation handles the
        // opposite direction.
        this.orientation.set(currentlyOrientation);
        localStore.saveOrientation(currentlyOrientation);
        addDisposable(api.fetchConfig(deviceRequest.UUID, currentlyOrientation)
                .subscribeOn(schedulers.background())
                .subscribe());
    }

    public void restartIfForeground() {
        // Acts only in standalone mode; other modes return without redrawing.
        if (!isStandalone) {
            return;
        }
        restartAppIfNeeded();
    }

    public void restartAppIfNeeded() {
        // Standalone redraws default content, a paired device redraws its content without a smooth
        // transition, and an unpaired device is left as it is.
        if (isStandalone) {
            showDefaultContent();
        } else if (isPaired()) {
            updateViewState(false);
        }
    }

    private void updateViewState(boolean isSmoothly) {
        applyPlayerState(isSmoothly, null);
    }

    private void registerSync() {
        // Publishes whether this session syncs, then starts or stops the session to match the
        // device; it runs on every applied device and on syncNow.
        syncPlayClient.addListener(this);
        playingState.setValue(device != null && device.syncPlay);
        if (device != null && device.syncPlay) {
            syncPlayClient.startSession(sessionId, prefs.getSyncPlayServer());
        } else {
            syncPlayClient.stopSession(sessionId);
        }
    }

    private void unregisterSync() {
        syncPlayClient.removeListener(this);
        syncPlayClient.stopSession(sessionId);
    }

    private void handleFetchError(Throwable throwable) {
        // Access errors are shown as the invalid-certificate message; any other error is only
        // recorded to Crashlytics.
        if (isNotValidCertificate(throwable)) {
            showErrorState(ErrorObject.createTextType(context.getString(StringIds.msg_error_invalid_certificate)));
        } else {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }
    }

    private void ensureAppRunning() {
        // With a usable pairing request, it refreshes info and config and starts work; otherwise
        // it tries auto pairing, which falls back to registration.
        if (hasPairingRequest() && canRunApp()) {
            refreshDeviceInfo();
            loadDeviceConfig();
            runAppWorking();
        } else {
            startAutoPair();
        }
    }

    private void runAppWorking() {
        // Skipped outside the foreground; intervals are resolved from the current device and
        // config on each call, so a config change takes effect on the next run.
        if (!isForeground) {
            return;
        }
        int pollingInterval = getPollingInterval();
        int ensurePollingInterval = getEnsurePollingInterval();
        boolean wsEnabled = isWebSocketEnabled();
        int heartbeatInterval = getHeartbeatInterval();
        Logger.debug("MainViewModel::runAppWorking " + pollingInterval + ", " + ensurePollingInterval + ", " + wsEnabled + ", " + heartbeatInterval);
        appWorkController.runWorking(new AppWorkingController.PollingData(
                deviceRequest.UUID, wsEnabled, pollingInterval, ensurePollingInterval, heartbeatInterval, isPaired));
    }

    private String getLocalDeviceKey() {
        return AesCipherUtil.decrypt(prefs.getEncryptedDeviceKey());
    }

    private String getOrCreateUuid() {
        // With persistent UUIDs, reuses the saved UUID or stores a newly generated one; otherwise
        // it asks the provider on every call and saves nothing. Example: persistent mode with
        // nothing saved generates a UUID, saves it and returns it, and later calls return that
        // same value.
        boolean isPersistent = context.getResources().getBoolean(BoolIds.config_persistent_uuid_enabled);
        String uuid;
        if (isPersistent) {
            uuid = AutoPairUtils.getAutoPairUuid(context);
        } else {
            uuid = null;
        }
        if (TextUtils.isEmpty(uuid)) {
            uuid = uuidProvider.getUuid().toString();
        }
        if (isPersistent) {
            AutoPairUtils.saveAutoPairUuid(context, uuid);
        }
        return uuid;
    }

    private void showVersionError(Throwable error) {
        // Only an AppVersionLatestEx produces a toast, naming the latest version; any other error
        // is dropped.
        if (error instanceof AppVersionLatestEx) {
            toastMessage.set(context.getResources().getString(StringIds.format_version_update_needed,
                    ((AppVersionLatestEx) error).latestVersion));
        }
    }

    /**
     * These ignore* methods are no-op consumers for requests whose result or error needs no
     * handling.
     */
    private static void ignoreDeviceInfoResult(DeviceRest rest) {}

    private static void ignoreDeviceInfoError(Throwable throwable) {}

    private static void ignoreScreenSizeResult(DeviceRest rest) {}

    private static void ignoreScreenSizeError(Throwable throwable) {}

    private static void ignoreEsperResult(EsperDeviceRes res) {}

    private static void ignoreEsperError(Throwable throwable) {}

    private static void ignoreFetchedDevice(Device device) {}

    private static void ignorePlaylistResult(List<DownloadResult> results) {}
}
