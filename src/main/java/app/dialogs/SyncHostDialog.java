/*
 * Chooses the sync mode and, in host mode, which discovered host to follow. The stored mode from
 * preferences decides which radio button is checked and which extra view is filled: 1 is host, 2
 * server, 3 disabled, and anything else auto. Those extra views are the host list, the server
 * address list or the connected-host label. Changing the mode or picking a different host writes
 * it to preferences, tells the listener and closes the dialog. While started, the dialog listens
 * to the shared SyncService and rebuilds its views on every status change.
 */
package app.dialogs;

import AppResources.LayoutIds;
import AppResources.StringIds;
import AppResources.ViewIds;

import app.databinding.SyncHostDialogBinding;
import app.device.AppPreferences;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.melrizo.player.App;
import com.melrizo.player.util.AddressFormatter;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.StringBinder;
import com.melrizo.player.util.synctime.client.Host;

import java.util.List;

import sync.SyncService;
import sync.SyncListener;

public class SyncHostDialog extends BaseBindingDialog implements SyncListener {
    public static interface SyncHostDialogListener {
        void onHostSelected(Host host);
        void onModeSelected(int mode);
    }

    private final AppPreferences settings;
    /**
     * Maps the view ids generated for host radio buttons to their hosts. resetViews clears it
     * together with the buttons, so the two stay in step.
     */
    private final SparseArray<Host> hostsById = new SparseArray<>();
    private final SyncService sync;
    /**
     * Mode currently shown. onModeChecked compares against it, so a check event for the mode
     * already active does nothing.
     */
    private int selectedMode;

    private final SyncHostDialogListener listener;
    /**
     * Host currently connected, used by onHostChecked to ignore a selection of that same host.
     */
    private Host connectedHost;

    public SyncHostDialog(Context ctx, SyncHostDialogListener listener, AppPreferences settings) {
        super(ctx);
        this.settings = settings;
        this.listener = listener;
        this.sync = App.getInstance().syncService;
    }

    private void populateHosts() {
        // The alert checkbox is shown with the stored value even when no hosts are found, because
        // this runs before the empty-list return.
        boolean autoConnect = settings.isSyncPlayAlert();

        ((SyncHostDialogBinding) binding).syncAlertCheckbox.setVisibility(View.VISIBLE);
        ((SyncHostDialogBinding) binding).syncAlertCheckbox.setChecked(autoConnect);

        List<Host> hosts = sync.getHosts();
        connectedHost = sync.getConnectedHost();
        if (hosts == null || hosts.isEmpty()) {
            return;
        }

        for (Host host : hosts) {
            String address = host.address.getHostAddress();

            // A fresh id for each button lets onHostChecked look up the host through hostsById.
            int id = View.generateViewId();
            hostsById.append(id, host);

            AppCompatRadioButton rb = new AppCompatRadioButton(getContext());
            rb.setId(id);

            String text = AddressFormatter.format(address);

            // mark connected server
            if (address != null && connectedHost != null && address.equals(connectedHost.address.getHostAddress())) {
                // Hosts are matched to the connected one by address string, and the match starts
                // checked. Any check event this causes returns early in onHostChecked, since
                // connectedHost already holds that address.
                rb.setChecked(true);
                text += " (connected)";
            }

            rb.setText(text);
            ((SyncHostDialogBinding) binding).hostGroup.addView(rb, new LinearLayout.LayoutParams(-2,-2));
        }
    }

    private void updateConnectedText() {
        String text = getContext().getString(StringIds.sync_mode_auto);
        Host connectedServer = sync.getConnectedHost();
        if (connectedServer != null) {
            // With a connected host, the button reads the auto label followed by that host's
            // formatted address in parentheses. With none, the no_host string takes its place.
            text += " (" + AddressFormatter.format(connectedServer.address.getHostAddress()) + ")";
        } else {
            text += " (" + getContext().getString(StringIds.no_host) + ")";
        }

        ((SyncHostDialogBinding) binding).autoModeButton.setText(text);
    }

    private void showServerList() {
        List<String> addresses = sync.getServerAddresses();
        if (addresses == null || addresses.isEmpty()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        for(String addr : addresses) {
            // Separators go only between entries, so two addresses give a, b with no trailing
            // comma.
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(AddressFormatter.format(addr));
        }
        ((SyncHostDialogBinding) binding).serverListText.setVisibility(View.VISIBLE);
        ((SyncHostDialogBinding) binding).serverListText.setText(sb);
    }

    private void refreshSelection() {
        // Clears the previous mode's extra views first, so a rebuild after a status change leaves
        // nothing behind.
        resetViews();

        int mode = settings.getSyncPlayTime();

        // Set before a button is checked, so the check event that follows finds no change in
        // onModeChecked and neither saves nor dismisses.
        selectedMode = mode;
        // Reset here and filled again only by populateHosts, so outside host mode no host counts
        // as connected.
        connectedHost = null;

        switch(mode) {
            case 1:
                ((SyncHostDialogBinding) binding).hostModeButton.setChecked(true);
                ((SyncHostDialogBinding) binding).hostModeButton.requestFocus();

                populateHosts();
                break;
            case 3:
                ((SyncHostDialogBinding) binding).disabledModeButton.setChecked(true);
                ((SyncHostDialogBinding) binding).disabledModeButton.requestFocus();
                break;
            case 2:
                ((SyncHostDialogBinding) binding).serverModeButton.setChecked(true);
                ((SyncHostDialogBinding) binding).serverModeButton.requestFocus();

                showServerList();
                break;
            default:
                ((SyncHostDialogBinding) binding).autoModeButton.setChecked(true);
                ((SyncHostDialogBinding) binding).autoModeButton.requestFocus();

                updateConnectedText();
                break;
        }
    }

    private void resetViews() {
        hostsById.clear();

        ((SyncHostDialogBinding) binding).hostGroup.removeAllViews();

        ((SyncHostDialogBinding) binding).serverListText.setVisibility(View.GONE);
        ((SyncHostDialogBinding) binding).serverListText.setText("");

        ((SyncHostDialogBinding) binding).syncAlertCheckbox.setVisibility(View.GONE);
    }

    private void onModeChecked(RadioGroup grp, int id) {
        // This local shadows the field. Ids other than host, server and disabled map to 0, the
        // auto mode.
        int selectedMode = 0;
        if (id == ViewIds.mode_host) {
            selectedMode = 1;
        } else if (id == ViewIds.mode_server) {
            selectedMode = 2;
        } else if (id == ViewIds.mode_disabled) {
            selectedMode = 3;
        }
        if (this.selectedMode != selectedMode) {
            this.selectedMode = selectedMode;
            settings.setSyncPlayTime(selectedMode);
            // listener is called without a null check, so this dialog needs a non-null listener.
            listener.onModeSelected(selectedMode);
            dismiss();
        }
    }

    private void onHostChecked(RadioGroup grp, int id) {
        Host selectedHost = hostsById.get(id);
        // Ids with no entry in hostsById are ignored.
        if (selectedHost == null) {
            return;
        }

        String address = selectedHost.address.getHostAddress();
        if (address == null) {
            return;
        }

        if (connectedHost != null && address.equals(connectedHost.address.getHostAddress())) {
            return;
        }

        connectedHost = selectedHost;

        // The host address is saved to preferences before the listener is told.
        settings.setSyncPlayServer(selectedHost.address.getHostAddress());
        listener.onHostSelected(selectedHost);
        dismiss();
    }

    private void onAutoCheckChanged(CompoundButton cb, boolean checked) {
        settings.setSyncPlayAlert(checked);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    @Override protected int getLayoutId() {
        return LayoutIds.sync_host_dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            // Width is 80% of the screen, for example 1536 px on a 1920 px wide screen; height
            // follows the content.
            getWindow().setLayout((int) (DeviceUtils.getScreenWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        StringBinder.applyRotationLayout(((SyncHostDialogBinding) binding).container, settings.getRotation());

        ((SyncHostDialogBinding) binding).modeGroup.setOnCheckedChangeListener(this::onModeChecked);
        ((SyncHostDialogBinding) binding).hostGroup.setOnCheckedChangeListener(this::onHostChecked);
        ((SyncHostDialogBinding) binding).syncAlertCheckbox.setOnCheckedChangeListener(this::onAutoCheckChanged);
        ((SyncHostDialogBinding) binding).closeButton.setOnClickListener(this::onCloseClicked);

        // Runs after the listeners are attached, which is why refreshSelection sets selectedMode
        // before checking a button.
        refreshSelection();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered only between onStart and onStop, so status changes while the dialog is
        // stopped do not rebuild it.
        sync.addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        sync.removeListener(this);
    }

    //region SyncListener
    @Override
    public void onSyncStatusChanged(int stat, int res) {
        // Rebuilds the whole dialog from preferences and the service's current state; stat and res
        // are not read.
        refreshSelection();
    }

    @Override
    public void onSyncEvent() {

    }
    //endregion
}
