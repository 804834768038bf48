/*
 * Edits two player settings in the app's preferences: the video player type flag and the video
 * reload interval. loadSettings fills the radio buttons and the field from preferences during
 * onCreate. saveSettings validates the field and writes both values back. Only a successful save
 * closes the dialog and notifies the listener.
 */
package app.dialogs;

import AppResources.LayoutIds;
import AppResources.StringIds;

import app.databinding.SyncIntervalDialogBinding;
import app.device.AppPreferences;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melrizo.player.App;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.StringBinder;

public class SyncIntervalDialog extends BaseBindingDialog implements View.OnFocusChangeListener {
    public static interface SyncIntervalDialogListener {
        void onSettingsSaved();
    }

    private final SyncIntervalDialogListener listener;
    /**
     * Assigned in onCreate, so loadSettings and saveSettings must not run before it.
     */
    private AppPreferences settings;

    public SyncIntervalDialog(Context context, SyncIntervalDialogListener listener) {
        super(context);

        this.listener = listener;
    }

    private void loadSettings() {
        boolean videoType = settings.isVideoType();

        ((SyncIntervalDialogBinding) binding).defaultTypeButton.setChecked(!videoType);
        ((SyncIntervalDialogBinding) binding).videoTypeButton.setChecked(videoType);

        int videoReload = settings.getVideoReload();
        // A stored value of 0 or less leaves the field empty, which matches saveSettings storing 0
        // for an empty field.
        if (videoReload > 0) {
            ((SyncIntervalDialogBinding) binding).videoReloadInput.setText(String.valueOf(videoReload));
        }
    }

    /**
     * A rejected reload value stores nothing and leaves the dialog open.
     */
    private void onSaveClicked(View v) {
        if (!saveSettings()) {
            return;
        }
        dismiss();

        // Notified after dismissing, without a null check, so the listener must be non-null.
        listener.onSettingsSaved();
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    private boolean saveSettings() {
        // player type toggle
        boolean videoType = ((SyncIntervalDialogBinding) binding).videoTypeButton.isChecked();

        EditText et = ((SyncIntervalDialogBinding) binding).videoReloadInput;
        Editable text = et.getText();

        // reload interval, allowed range 15..1440
        int videoReload = 0;
        // A null, empty or blank field skips validation and stores 0. Text that fails to parse
        // leaves 0, which is below 15 and is therefore rejected with the toast.
        if (text != null && et.getText().toString().trim().length() > 0) {
            try {
                videoReload = Integer.parseInt(et.getText().toString().trim());
            } catch (Exception ex) {
            }
            // Both bounds are inclusive: 10 and 1441 are rejected, while 15, 60 and 1440 are
            // accepted.
            if (videoReload < 15 || videoReload > 1440) {
                Toast.makeText(getContext(), getContext().getString(StringIds.invalid_video_reload), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        // save values
        settings.setVideoType(videoType);
        // Both values are written only after the check passes, so a rejected interval also leaves
        // the type flag unchanged.
        settings.setVideoReload(videoReload);
        return true;
    }

    @Override protected int getLayoutId() {
        return LayoutIds.sync_interval_dialog;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Fixed to 80% of the screen width and 90% of its height, for example 864 by 1728 px on a
        // 1080 by 1920 screen.
        getWindow().setLayout((int) (DeviceUtils.getScreenWidth() * 0.8), (int) (DeviceUtils.getScreenHeight() * 0.9));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = App.getInstance().preferences;
        StringBinder.applyRotationLayout(((SyncIntervalDialogBinding) binding).container, settings.getRotation());

        ((SyncIntervalDialogBinding) binding).videoReloadInput.setOnFocusChangeListener(this);

        ((SyncIntervalDialogBinding) binding).saveButton.setOnClickListener(this::onSaveClicked);
        ((SyncIntervalDialogBinding) binding).cancelButton.setOnClickListener(this::onCancelClicked);

        // Runs after the listeners are set, but it only sets checked states and text, which none
        // of those listeners react to.
        loadSettings();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            DeviceUtils.hideKeyboard(v);
        }
    }
}
