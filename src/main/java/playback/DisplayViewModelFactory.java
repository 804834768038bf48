/*
 * Lets a ViewModelProvider build the display view model, whose constructor takes arguments the
 * default no-argument factory cannot supply.
 */
package playback;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.melrizo.player.view.display.DisplayViewModel;
import com.melrizo.player.vo.DisplayData;

import api.ApiService;
import app.device.AppPreferences;
import store.AutoUpdateStore;

/**
 * Passes its constructor values unchanged into each DisplayViewModel it creates.
 */
public class DisplayViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final Context context;
    private final ApiService schedulers;
    private final AutoUpdateStore store;
    private final AppPreferences settings;
    private final DisplayData displayData;
    /**
     * Both flags are fixed at construction, so every view model from one factory starts with the
     * same values.
     */
    private final boolean updated;
    private final boolean downloadingStatus;

    public DisplayViewModelFactory(Context context, ApiService schedulers, AutoUpdateStore store,
                                   AppPreferences settings, DisplayData displayData,
                                   boolean updated, boolean downloadingStatus) {
        this.context = context;
        this.schedulers = schedulers;
        this.store = store;
        this.settings = settings;
        this.displayData = displayData;
        this.updated = updated;
        this.downloadingStatus = downloadingStatus;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Only DisplayViewModel is built and modelClass is not consulted, so the provider must
        // request that class.
        return (T) new DisplayViewModel(context, schedulers, store, settings, displayData, updated, downloadingStatus);
    }
}
