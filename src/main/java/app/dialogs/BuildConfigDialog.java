/*
 * Shows a dialog of four radio buttons that picks the server config type (0 to 3) stored in
 * AppPreferences. onCreate checks the button matching the stored type and attaches the change
 * listener only afterwards, so only a user's choice reaches onConfigChecked, which rewrites the
 * preferences, tells the ConfigListener and dismisses the dialog.
 */
package app.dialogs;

import app.databinding.ConfigDialogBinding;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import app.device.AppPreferences;

import com.melrizo.player.util.StringBinder;

import AppResources.ColorIds;
import AppResources.ViewIds;

public class BuildConfigDialog
        extends BaseBindingDialog {
    private final AppPreferences settings;
    private final ConfigListener listener;

    public BuildConfigDialog(Context context, ConfigListener listener, AppPreferences settings) {
        super(context);
        this.settings = settings;
        this.listener = listener;
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    // Switches the server config while keeping the first-time, auto-start and debug flags.
    private void onConfigChecked(int storedType, RadioGroup group, int checkedId) {
        // Radio ids map to config types 0 to 3. An unknown id keeps storedType, the type stored
        // when the dialog was created.
        int b;
        if (checkedId == ViewIds.productionOption) {
            b = 0;
        } else if (checkedId == ViewIds.secondOption) {
            b = 1;
        } else if (checkedId == ViewIds.betaOption) {
            b = 2;
        } else {
            b = storedType;
            if (checkedId == ViewIds.qaOption)
                b = 3;
        }
        // The three flags are read before clearAllExceptUuid because that call would otherwise
        // wipe them; they are written back after the new type, so among these values only the type
        // changes.
        boolean bool1 = this.settings.isFirstTime();
        boolean bool2 = this.settings.isAutoStart();
        boolean bool3 = this.settings.isDebugMode();
        this.settings.clearAllExceptUuid();
        this.settings.setServerConfigType(b);
        this.settings.setFirstTime(bool1);
        this.settings.setAutoStart(bool2);
        this.settings.setDebugMode(bool3);
        // The listener gets the same type that was just stored, e.g. 2 for betaOption.
        this.listener.onConfigSelected(b);
        dismiss();
    }

    protected int getLayoutId() {
        return ColorIds.dialogConfig;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBinder.applyRotationLayout(((ConfigDialogBinding)this.binding).titleText, this.settings.getRotation());
        ((ConfigDialogBinding)this.binding).productionRadio.setText("Production Config");
        // Each radio is checked only when j equals its index; a stored value outside 0 to 3 leaves
        // all four unchecked.
        int j = this.settings.getServerConfigType();
        // bool is never changed, so each bool1 = bool resets the flag to true before the next
        // comparison.
        boolean bool = true;
        boolean bool1 = true;
        if (j != 0)
            bool1 = false;
        ((ConfigDialogBinding)this.binding).productionRadio.setChecked(bool1);
        ((ConfigDialogBinding)this.binding).developRadio.setText("Develop Config");
        bool1 = bool;
        if (j != 1)
            bool1 = false;
        ((ConfigDialogBinding)this.binding).developRadio.setChecked(bool1);
        ((ConfigDialogBinding)this.binding).betaRadio.setText("Beta Config");
        bool1 = bool;
        if (j != 2)
            bool1 = false;
        ((ConfigDialogBinding)this.binding).betaRadio.setChecked(bool1);
        ((ConfigDialogBinding)this.binding).qaRadio.setText("QA Config");
        bool1 = bool;
        if (j != 3)
            bool1 = false;
        ((ConfigDialogBinding)this.binding).qaRadio.setChecked(bool1);
        ((ConfigDialogBinding)this.binding).configGroup.setOnCheckedChangeListener((group, checkedId) -> onConfigChecked(j, group, checkedId));
        ((ConfigDialogBinding)this.binding).closeButton.setOnClickListener(this::onCloseClick);
    }

    /**
     * Receives the chosen config type, from 0 to 3 or the previously stored value, after the
     * preferences have been rewritten.
     */
    public static interface ConfigListener {
        void onConfigSelected(int type);
    }
}
