/*
 * Full-screen dialog that shows a connectivity check run for one device UUID. The UUID goes
 * through the fragment arguments into a ConnectivityViewModel scoped to this fragment, and the
 * layout binds to that view model directly. Checks start when the dialog becomes visible and stop
 * when it is hidden. The fragment also acts as the view model's DeviceStateSource by handing over
 * the player settings of a hosting MainActivity.
 */
package app.connectivity;

import AppResources.ColorIds;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.databinding.ConnectivityBinding;
import app.device.AppPreferences;

import com.melrizo.player.App;
import com.melrizo.player.util.StringBinder;
import com.melrizo.player.view.main.MainActivity;

public class ConnectivityFragment extends DialogFragment implements DeviceStateSource {
    private ConnectivityBinding binding;
    private ConnectivityViewModel viewModel;
    private DismissListener dismissListener;


    /**
     * The only path that sets the UUID argument; onCreateView reads it back with requireArguments,
     * which throws if the fragment was built without arguments.
     */
    public static ConnectivityFragment newInstance(String uuid) {
        Bundle args = new Bundle();
        args.putString("UUID_KEY", uuid);
        ConnectivityFragment fragment = new ConnectivityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Checks start in onStart and stop in onStop. Because stop clears running, the next onStart
     * begins a fresh run with all statuses reset.
     */
    @Override
    public void onStart() {
        super.onStart();
        viewModel.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        viewModel.stop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stretches the dialog window to the full screen and clears the default dialog background
        // so only the bound layout is drawn; skipped when there is no dialog or window.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow()
                    .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        AppPreferences appPrefs = App.getInstance().preferences;
        StringBinder.applyRotationLayout(binding.statusText, appPrefs.getRotation());

        binding.buttons.cancelButton.setOnClickListener(this::onCancelClicked);
        // Initial focus goes to Cancel, the button that closes without calling the listener.
        binding.buttons.cancelButton.requestFocus();
        binding.buttons.dismissButton.setOnClickListener(this::onDismissClicked);
    }

    /**
     * Kept only in a plain field, so after the fragment is recreated it is null until the host
     * sets it again.
     */
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String uuid = requireArguments().getString("UUID_KEY");
        binding = DataBindingUtil.inflate(inflater, ColorIds.CONNECTIVITY, container, false);
        // The provider keys the view model to this fragment, so a recreated fragment gets the same
        // instance back; setView then points it at the new fragment through a weak reference.
        viewModel = new ViewModelProvider(this, new ConnectivityViewModelFactory(uuid)).get(ConnectivityViewModel.class);
        viewModel.setView(this);
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(this);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public DeviceState getDeviceState() {
        // Returns null when the host is not a MainActivity or the fragment is detached; the view
        // model then fills its report with network data only.
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            return ((MainActivity) activity).getPlayerSettings();
        }
        return null;
    }


    private void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * Both buttons dismiss. Only dismiss also notifies the listener, and only when one is set.
     */
    private void onDismissClicked(View view) {
        dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }



    public interface DismissListener {
        void onDismiss();
    }
}
