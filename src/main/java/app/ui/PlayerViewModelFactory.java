/*
 * ViewModel factory that builds a KioskPlayerViewModel from the context, service, store, request
 * proxy and player captured at construction.
 */
package app.ui;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.view.kioskplayer.KioskPlayerViewModel;
import com.melrizo.player.vo.KioskPlayer;

import api.ApiService;
import store.AutoUpdateStore;

public class PlayerViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final ApiService repository;
    private final AutoUpdateStore apiClient;
    private final Context context;
    private final RequestProxy requestProxy;
    private final KioskPlayer player;

    public PlayerViewModelFactory(Context context, ApiService repository, AutoUpdateStore apiClient, RequestProxy requestProxy, KioskPlayer player) {
        this.context = context;
        this.repository = repository;
        this.apiClient = apiClient;
        this.requestProxy = requestProxy;
        this.player = player;
    }

    /**
     * modelClass is not consulted: every call constructs a new KioskPlayerViewModel cast to T, so
     * the factory fits only requests for that type.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new KioskPlayerViewModel(context, repository, apiClient, requestProxy, player);
    }
}
