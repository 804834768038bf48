/*
 * Three-way choice for a web option: default, modified or always on. The initial button comes from
 * the stored web-default preference, or from defaultEnabled when that preference is off. Picking
 * an option updates the preference, reports a boolean to the listener and closes the dialog; the
 * close button just closes.
 */
package app.dialogs;

import AppResources.LayoutIds;
import AppResources.ViewIds;

import app.databinding.SyncOptionDialogBinding;
import app.device.AppPreferences;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.melrizo.player.App;
import com.melrizo.player.util.StringBinder;

public class SyncOptionDialog extends BaseBindingDialog {
    public interface SyncOptionDialogListener {
        void onOptionSelected(boolean webEnabled);
    }

    private final String title;

    private final SyncOptionDialogListener listener;
    private final boolean defaultEnabled;
    private final AppPreferences settings;
    private boolean savedEnabled;

    public SyncOptionDialog(final Context context, final String title, boolean defaultEnabled, SyncOptionDialogListener listener) {
        super(context);

        this.title = title;
        this.listener = listener;
        this.defaultEnabled = defaultEnabled;

        this.settings = App.getInstance().getComponent().getAppPreferences();
        // Read once at construction, and the initial selection in onCreate is based on it.
        this.savedEnabled = this.settings.isWebDefault();
    }

    private void onOptionChecked(RadioGroup group, int checkedId) {
        // An id matching none of the three options reports defaultEnabled and leaves the
        // preference unchanged.
        boolean enabled = defaultEnabled;
        // Only always on sets the web-default preference to true. Default reports true, while
        // modified and always on both report false.
        if (checkedId == ViewIds.options_default) {
            settings.setWebDefault(false);
            enabled = true;
        } else if (checkedId == ViewIds.options_modified) {
            settings.setWebDefault(false);
            enabled = false;
        } else if (checkedId == ViewIds.options_always_on) {
            savedEnabled = true;
            settings.setWebDefault(true);
            enabled = false;
        }
        // listener is used without a null check, so a non-null listener is required.
        listener.onOptionSelected(enabled);
        dismiss();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    @Override protected int getLayoutId() {
        return LayoutIds.sync_option_dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StringBinder.applyRotationLayout(((SyncOptionDialogBinding) binding).container, title);
        // The initial check is made before the change listener is attached, so opening the dialog
        // neither rewrites the preference nor closes it.
        if (savedEnabled) {
            ((SyncOptionDialogBinding) binding).optionsGroup.check(ViewIds.options_always_on);
        } else {
            ((SyncOptionDialogBinding) binding).optionsGroup.check(defaultEnabled ? ViewIds.options_default : ViewIds.options_modified);
        }
        ((SyncOptionDialogBinding) binding).optionsGroup.setOnCheckedChangeListener(this::onOptionChecked);

        ((SyncOptionDialogBinding) binding).closeButton.setOnClickListener(this::onCloseClicked);
    }
}
