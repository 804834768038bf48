/*
 * Shows the keep-on-top timeout from the app preferences for editing, laid out for the stored
 * rotation. Save writes the parsed number back to the same preferences object and closes; cancel
 * only closes.
 */
package dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.device.AppPreferences;
import app.dialogs.BaseBindingDialog;

import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.util.StringBinder;

import databinding.DialogKeepOnTopTimeoutBindingImpl;

/**
 * Edits the keep-on-top delay in seconds. Save stores it and closes the dialog; text that is no
 * number stores 0.
 */
public class TabSelectDialog extends BaseBindingDialog {
    /**
     * Read once when the dialog is built; both the initial value and the save go through this one
     * preferences object.
     */
    private final AppPreferences settings = App.getInstance().preferences;

    public TabSelectDialog(Context context) {
        super(context);
    }

    private void onSaveClicked(View v) {
        // The value stays 0 when parsing fails, so "abc" or an empty field stores a timeout of 0,
        // while " 30 " is trimmed and stores 30.
        int timeout = 0;
        try {
            timeout = Integer.parseInt(((DialogKeepOnTopTimeoutBindingImpl) binding).timeoutInput.getText().toString().trim());
        } catch (NumberFormatException e) {
        }
        settings.setKeepOnTopTimeout(timeout);
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_keep_on_top_timeout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DialogKeepOnTopTimeoutBindingImpl views = (DialogKeepOnTopTimeoutBindingImpl) binding;
        StringBinder.applyRotationLayout(views.container, settings.getRotation());
        views.timeoutInput.setText(String.valueOf(settings.getKeepOnTopTimeout()));
        views.saveButton.setOnClickListener(this::onSaveClicked);
        views.cancelButton.setOnClickListener(v -> dismiss());
    }
}
