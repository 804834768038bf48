/*
 * Two-button confirmation dialog. The title and both button labels come from the constructor, and
 * the layout is rotated by the rotation stored in the app's preferences. Each button closes the
 * dialog and then tells the listener which one was pressed.
 */
package app.dialogs;

import AppResources.LayoutIds;

import app.databinding.ConfirmDialogBinding;
import app.device.AppPreferences;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melrizo.player.App;
import com.melrizo.player.util.StringBinder;

public class ConfirmDialog extends BaseBindingDialog {
    public interface ConfirmDialogListener {
        public void onPrimary();
        public void onSecondary();
    }

    private final String title;
    private final String primaryText;
    private final String secondaryText;
    private final ConfirmDialogListener listener;

    public ConfirmDialog(Context context, String title, String primaryText, String secondaryText, ConfirmDialogListener listener) {
        super(context);

        this.title = title;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.listener = listener;
    }

    private void onPrimaryClicked(View v) {
        // The dialog is dismissed first, so the callback runs after it has closed. A null listener
        // just closes it.
        dismiss();
        if (listener != null) {
            listener.onPrimary();
        }
    }

    private void onSecondaryClicked(View v) {
        dismiss();
        if (listener != null) {
            listener.onSecondary();
        }
    }

    @Override protected int getLayoutId() {
        return LayoutIds.confirm_dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the global App preferences rather than a passed-in store, so the rotation is
        // whatever is saved when onCreate runs.
        AppPreferences settings = App.getInstance().preferences;
        StringBinder.applyRotationLayout(((ConfirmDialogBinding) binding).container, settings.getRotation());

        ((ConfirmDialogBinding) binding).titleText.setText(title);

        ((ConfirmDialogBinding) binding).primaryButton.setText(primaryText);
        ((ConfirmDialogBinding) binding).primaryButton.setOnClickListener(this::onPrimaryClicked);

        ((ConfirmDialogBinding) binding).secondaryButton.setText(secondaryText);
        ((ConfirmDialogBinding) binding).secondaryButton.setOnClickListener(this::onSecondaryClicked);
    }
}
