package app.player.ui;

import android.content.Context;

import app.api.ApiService;
import app.data.PlayerDataManager;
import app.device.AppPreferences;
import app.device.DeviceUuid;
import app.device.api.ServerDomainManager;
import app.esper.EsperClient;
import app.socket.SocketApi;
import app.update.AutoUpdateStore;

import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.util.AdminConnectionManager;
import com.melrizo.player.util.DeviceSyncService;
import com.melrizo.player.view.main.MainViewModel;

/**
 * Factory providing MainViewModel instances
 */
public abstract class MainViewModelProvider implements w5.a_2 {

    /**
     * Hands all twelve dependencies to the creator unchanged and in the same order as
     * createViewModel takes them. Any change to that signature must be mirrored here.
     */
    public static MainViewModel provideMainViewModel(
            MainViewModelCreator creator,
            Context context,
            ApiService apiService,
            AutoUpdateStore autoUpdateStore,
            DeviceUuid deviceUuid,
            RequestProxy requestProxy,
            PlayerDataManager playerDataManager,
            AppPreferences appPreferences,
            AdminConnectionManager adminConnectionManager,
            EsperClient esperClient,
            DeviceSyncService deviceSyncService,
            SocketApi socketApi, ServerDomainManager serverDomainManager
    ) {
        // The creator's result goes through L4.b_2.b together with a message stating that this
        // provider must not return null.
        return L4.b_2.b(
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
