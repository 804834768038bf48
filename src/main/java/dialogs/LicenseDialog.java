/*
 * Reuses the generic text input dialog, replacing its message with the licence prompt and filling
 * the input with the key given at construction; the base class keeps the rotation and the
 * listener.
 */
package dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import app.databinding.TextInputDialogBinding;
import app.dialogs.TextInputDialog;

import com.melrizo.player.R;

/**
 * The input dialog with the screen's licence key filled in; save hands the edited key to the
 * listener.
 */
public class LicenseDialog extends TextInputDialog {
    private final String key;

    public LicenseDialog(Context context, String rotation, String key, TextInputDialogListener listener) {
        super(context, rotation, listener);
        this.key = key;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view lookups below read binding, so they must follow the base setup.
        super.onCreate(savedInstanceState);

        ((TextView) binding.getRoot().findViewById(R.id.messageText)).setText(R.string.licence_prompt);
        EditText input = ((TextInputDialogBinding) binding).inputText;
        // The plain text class shows the key as ordinary typed characters, not as a number or
        // password field.
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(key);
    }
}
