/*
 * Obtains the MainViewModel scoped to a MainActivity and hands all of its dependencies to
 * MainViewModelFactory. The activity given to the constructor serves both as the ViewModel scope
 * and as the source of the message router passed last to the factory.
 */
package app.player.ui;

import android.content.Context;

import androidx.lifecycle.ViewModelProviders;

import api.ApiService;

import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.util.AdminConnectionManager;
import com.melrizo.player.util.EsperClient;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.view.main.MainViewModel;

import app.device.AppPreferences;
import app.device.DeviceUuid;

import updater.AppUpdater;

import content.DisplayPowerController;

import app.device.api.ServerDomainManager;

import app.socket.SocketApi;

import store.AutoUpdateStore;

public class MainViewModelCreator {
    private final MainActivity activity;

    public MainViewModelCreator(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Delegates to ViewModelProviders: if the activity already holds a MainViewModel, as after a
     * configuration change, that instance is returned and these arguments are ignored, so only the
     * first call per activity scope builds one.
     */
    MainViewModel createViewModel(Context context,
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
                                  ServerDomainManager logger) {
        // activity.messageRouter is read when this runs, so it must be assigned beforehand or the
        // view model receives null.
        return ViewModelProviders.of(activity,
                new MainViewModelFactory(context,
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
                        activity.messageRouter)).get(MainViewModel.class);
    }
}
