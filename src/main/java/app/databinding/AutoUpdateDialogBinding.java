/*
 * Keeps the six views of the auto-update dialog in final fields, so dialog code can read the
 * chosen mode, fill the schedule and next-sync texts and wire the save and cancel buttons; a
 * subclass supplies every view already found in the root.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.melrizo.player.util.view.RotationLayout;

/**
 * Base for the auto-update mode dialog layout (dialog_auto_update).
 */
public abstract class AutoUpdateDialogBinding extends ViewDataBinding {

    public final RotationLayout container;
    public final RadioGroup modeGroup;
    public final TextView scheduleText;
    public final TextView nextSyncText;
    public final Button saveButton;
    public final Button cancelButton;

    /**
     * Each view is stored exactly as given; the constructor does not check any of them for null.
     */
    protected AutoUpdateDialogBinding(Object localComponent, View root, int localFieldId, RotationLayout container, RadioGroup modeGroup, TextView scheduleText, TextView nextSyncText, Button saveButton, Button cancelButton) {
        super(localComponent, root, localFieldId);
        this.container = container;
        this.modeGroup = modeGroup;
        this.scheduleText = scheduleText;
        this.nextSyncText = nextSyncText;
        this.saveButton = saveButton;
        this.cancelButton = cancelButton;
    }
}
