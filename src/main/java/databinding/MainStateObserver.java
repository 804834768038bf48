/*
 * On each property change of the observable it is registered with, reads the view model's toast
 * message and shows it as a long toast.
 */
package databinding;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.databinding.Observable;

import com.melrizo.player.view.main.MainViewModel;

/**
 * Shows the main view model's state that no layout binds: each new toast message.
 */
public class MainStateObserver extends Observable.OnPropertyChangedCallback {
    private final View root;
    private final MainViewModel viewModel;

    public MainStateObserver(View root, MainViewModel viewModel) {
        this.root = root;
        this.viewModel = viewModel;
    }

    @Override
    public void onPropertyChanged(Observable sender, int propertyId) {
        // The property id is not checked, so every notification re-reads the message.
        String message = viewModel.getToastMessage();
        // TextUtils.isEmpty covers both null and "", so no toast appears in either case.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(root.getContext(), message, Toast.LENGTH_LONG).show();
        }
    }
}
