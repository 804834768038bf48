/*
 * Builds the main view model by handing twelve collaborators to a MainViewModelCreator and
 * returning its result. Callers therefore receive a non-null instance or an exception. The class
 * keeps no state of its own.
 */
package app.player.ui;

import android.content.Context;

import api.ApiService;
import app.device.AppPreferences;
import app.device.DeviceUuid;
import app.device.api.ServerDomainManager;
import app.socket.SocketApi;
import store.AutoUpdateStore;

import content.DisplayPowerController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import updater.AppUpdater;

import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.util.AdminConnectionManager;
import com.melrizo.player.util.EsperClient;
import com.melrizo.player.view.main.MainViewModel;

/**
 * Factory providing MainViewModel instances
 */
public abstract class MainViewModelProvider implements Factory<MainViewModel> {

    /**
     * Arguments reach createViewModel in the order received, so this parameter list must stay
     * aligned with the creator's signature. If the creator returns null, checkNotNull throws a
     * NullPointerException instead of returning.
     */
    public static MainViewModel provideMainViewModel(
            MainViewModelCreator creator,
            Context context,
            ApiService apiService,
            AutoUpdateStore autoUpdateStore,
            DeviceUuid deviceUuid,
            RequestProxy requestProxy,
            AppUpdater playerDataManager,
            AppPreferences appPreferences,
            AdminConnectionManager adminConnectionManager,
            DisplayPowerController esperClient,
            EsperClient deviceSyncService,
            SocketApi socketApi, ServerDomainManager serverDomainManager
    ) {
        // The creator's result goes through checkNotNull together with a message stating that this
        // provider must not return null.
        return Preconditions.checkNotNull(
                creator.createViewModel(
                        context,
                        apiService,
                        autoUpdateStore,
                        deviceUuid,
                        requestProxy,
                        playerDataManager,
                        appPreferences,
                        adminConnectionManager,
                        esperClient,
                        deviceSyncService,
                        socketApi, serverDomainManager
                ),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
