/*
 * Keeps the input dialog's container, single text field, and cancel and save buttons in final
 * fields. The field yields raw text for the caller to check, and the subclass passes each view in
 * for the constructor to store.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;

import com.melrizo.player.util.view.RotationLayout;

/**
 * Base for the single-field input dialog layout (dialog_unlock).
 */
public abstract class TextInputDialogBinding extends ViewDataBinding {

    public final RotationLayout container;
    public final EditText inputText;
    public final Button cancelButton;
    public final Button saveButton;

    protected TextInputDialogBinding(Object localComponent, View root, int localFieldId, RotationLayout container, EditText inputText, Button cancelButton, Button saveButton) {
        super(localComponent, root, localFieldId);
        this.container = container;
        this.inputText = inputText;
        this.cancelButton = cancelButton;
        this.saveButton = saveButton;
    }
}
