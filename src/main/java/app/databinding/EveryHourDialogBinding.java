/*
 * Keeps the interval dialog's container, hour input, and save and apply buttons in final fields.
 * The input yields text, so any parsing and range check of the hour count falls to the caller. The
 * subclass supplies the views.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;

import com.melrizo.player.util.view.RotationLayout;

/**
 * Base for the every-N-hours dialog layout (dialog_auto_update_interval).
 */
public abstract class EveryHourDialogBinding extends ViewDataBinding {

    public final RotationLayout container;
    public final EditText everyHourInput;
    public final Button saveButton;
    public final Button applyButton;

    protected EveryHourDialogBinding(Object localComponent, View root, int localFieldId, RotationLayout container, EditText everyHourInput, Button saveButton, Button applyButton) {
        super(localComponent, root, localFieldId);
        this.container = container;
        this.everyHourInput = everyHourInput;
        this.saveButton = saveButton;
        this.applyButton = applyButton;
    }
}
