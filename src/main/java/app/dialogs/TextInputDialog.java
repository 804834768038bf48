/*
 * Single text-field dialog: save hands the field's current text to the listener and closes, while
 * cancel just closes. The constructor's text is passed to applyRotationLayout, and the field
 * itself is not filled here.
 */
package app.dialogs;

import AppResources.LayoutIds;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.databinding.TextInputDialogBinding;

import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.StringBinder;

public class TextInputDialog extends BaseBindingDialog implements View.OnFocusChangeListener {
    public interface TextInputDialogListener {
        void onSave(String value);
    }

    private final TextInputDialogListener listener;
    private final String initialText;

    public TextInputDialog(Context ctx, String text, TextInputDialogListener listener) {
        super(ctx);

        initialText = text;
        this.listener = listener;
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    private void onSaveClicked(View v) {
        // A null Editable is passed on as an empty string, so onSave never receives null from
        // here.
        String value = ((TextInputDialogBinding) binding).inputText.getText() != null
                ? ((TextInputDialogBinding) binding).inputText.getText().toString() : "";
        if (listener != null) {
            // Called before dismiss, so the listener runs while the dialog is still showing. A
            // null listener just closes the dialog.
            listener.onSave(value);
        }
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.text_input_dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StringBinder.applyRotationLayout(((TextInputDialogBinding) binding).container, initialText);

        ((TextInputDialogBinding) binding).inputText.setOnFocusChangeListener(this);

        ((TextInputDialogBinding) binding).cancelButton.setOnClickListener(this::onCancelClicked);
        ((TextInputDialogBinding) binding).saveButton.setOnClickListener(this::onSaveClicked);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // Hides the soft keyboard as soon as the field loses focus.
            DeviceUtils.hideKeyboard(v);
        }
    }
}
