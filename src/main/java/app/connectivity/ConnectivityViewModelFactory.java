/*
 * Creates ConnectivityViewModel with the device UUID, since its constructor needs an argument; a
 * requested class that ConnectivityViewModel cannot be assigned to throws
 * IllegalArgumentException.
 */
package app.connectivity;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ConnectivityViewModelFactory implements ViewModelProvider.Factory {
    private final String deviceUuid;

    public ConnectivityViewModelFactory(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(ConnectivityViewModel.class)) {
            return (T) new ConnectivityViewModel(deviceUuid);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
