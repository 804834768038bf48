/*
 * Declares what the main screen's dependency provider must supply: a Context, three service
 * objects, a ready MainViewModel, and member injection into MainActivity.
 */
package app.player.ui;

import android.content.Context;

import api.ApiService;

import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.view.main.MainViewModel;

import app.device.AppPreferences;

import store.AutoUpdateStore;

/**
 * Dependencies of the main screen.
 */
public interface MainComponent {
    Context getContext();

    ApiService getDeviceRepository();

    AutoUpdateStore getSettingsRepository();

    AppPreferences getContentRepository();

    /**
     * Fills MainActivity's injected members.
     */
    void inject(MainActivity mainActivity);

    MainViewModel getMainViewModel();
}
