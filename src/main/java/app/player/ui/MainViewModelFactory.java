/*
 * Builds MainViewModel instances for the ViewModel framework from thirteen dependencies captured
 * once in the constructor. Every create call reuses the same captured objects, so all view models
 * made by one factory share the same collaborators.
 */
package app.player.ui;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import api.ApiService;

import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.util.AdminConnectionManager;
import com.melrizo.player.util.KioskMessageRouter;
import com.melrizo.player.util.EsperClient;
import com.melrizo.player.view.main.MainViewModel;

import app.device.AppPreferences;
import app.device.DeviceUuid;

import updater.AppUpdater;

import content.DisplayPowerController;

import app.device.api.ServerDomainManager;

import app.socket.SocketApi;

import store.AutoUpdateStore;

public class MainViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final ApiService deviceRepository;
    private final RequestProxy requestProxy;
    /**
     * Held for the factory's whole life and passed to every view model it creates.
     */
    private final Context context;
    private final DeviceUuid authRepository;
    private final AppPreferences contentRepository;
    private final AutoUpdateStore settingsRepository;
    private final AdminConnectionManager userPrefs;
    private final ServerDomainManager logger;
    /**
     * Received as the constructor's final KioskMessageRouter argument and passed last to
     * MainViewModel.
     */
    private final KioskMessageRouter appStateStore;
    private final DisplayPowerController scheduler;
    private final EsperClient networkMonitor;
    private final SocketApi updateService;
    private final AppUpdater playerRepository;

    /**
     * Parameters follow the order MainViewModel's constructor expects, with the router last;
     * MainViewModelCreator passes its arguments in this same order.
     */
    public MainViewModelFactory(Context context,
                         ApiService deviceRepository,
                         AutoUpdateStore settingsRepository,
                         DeviceUuid authRepository,
                         RequestProxy requestProxy,
                         AppUpdater playerRepository,
                         AppPreferences contentRepository,
                         AdminConnectionManager userPrefs,
                         DisplayPowerController scheduler,
                         EsperClient networkMonitor,
                         SocketApi updateService,
                         ServerDomainManager logger,
                         KioskMessageRouter appStateStore) {
        this.context = context;
        this.deviceRepository = deviceRepository;
        this.settingsRepository = settingsRepository;
        this.authRepository = authRepository;
        this.requestProxy = requestProxy;
        this.playerRepository = playerRepository;
        this.contentRepository = contentRepository;
        this.userPrefs = userPrefs;
        this.scheduler = scheduler;
        this.networkMonitor = networkMonitor;
        this.updateService = updateService;
        this.logger = logger;
        this.appStateStore = appStateStore;
    }

    /**
     * modelClass is not consulted: each call constructs a MainViewModel and casts it unchecked to
     * T, so this factory only serves requests for MainViewModel.class, which is what
     * MainViewModelCreator asks for.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new MainViewModel(context,
                deviceRepository,
                settingsRepository,
                authRepository,
                requestProxy,
                playerRepository,
                contentRepository,
                userPrefs,
                scheduler,
                networkMonitor,
                updateService,
                logger,
                appStateStore
        );
    }
}
