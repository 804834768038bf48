/*
 * Shows two numeric fields, filled with the width and height given at construction and laid out
 * for the given rotation. Save parses both fields, dismisses the dialog and reports the values
 * through onResolutionSelected. Cancel dismisses and calls onCancel. On both paths dismiss comes
 * before the listener call.
 */
package dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.dialogs.BaseBindingDialog;

import com.melrizo.player.R;
import com.melrizo.player.util.StringBinder;

import databinding.DialogIntervalSetupBindingImpl;

/**
 * Edits a width and a height. Save passes them on and closes the dialog; a field that holds no
 * number passes 0.
 */
public class ResolutionDialog extends BaseBindingDialog {
    public interface ResolutionListener {
        void onCancel();
        void onResolutionSelected(int width, int height);
    }

    private final String rotation;
    private final int width;
    private final int height;
    private final ResolutionListener listener;

    public ResolutionDialog(Context context, String rotation, int width, int height, ResolutionListener listener) {
        super(context);
        this.rotation = rotation;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    /**
     * Surrounding spaces are trimmed before parsing, so " 1920 " gives 1920. Empty text,
     * non-numeric text such as "19x20", or a value outside the int range gives 0.
     */
    private static int readNumber(EditText input) {
        try {
            return Integer.parseInt(input.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void onSaveClicked(View v) {
        DialogIntervalSetupBindingImpl views = (DialogIntervalSetupBindingImpl) binding;
        int newWidth = readNumber(views.widthInput);
        int newHeight = readNumber(views.heightInput);
        dismiss();
        listener.onResolutionSelected(newWidth, newHeight);
    }

    /**
     * Cancel passes no values; the listener learns only that the dialog closed.
     */
    private void onCancelClicked(View v) {
        dismiss();
        listener.onCancel();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_interval_setup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DialogIntervalSetupBindingImpl views = (DialogIntervalSetupBindingImpl) binding;
        StringBinder.applyRotationLayout(views.container, rotation);
        // String.valueOf writes plain decimal, so a width of 1280 shows as "1280" and reads back
        // unchanged on save.
        views.widthInput.setText(String.valueOf(width));
        views.heightInput.setText(String.valueOf(height));
        views.saveButton.setOnClickListener(this::onSaveClicked);
        views.cancelButton.setOnClickListener(this::onCancelClicked);
    }
}
