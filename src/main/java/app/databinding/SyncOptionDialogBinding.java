/*
 * Keeps the web engine dialog's container, options group and close button in final fields. Only
 * the group is kept, so code reads the checked option by id rather than through button fields. The
 * subclass supplies all three views.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.databinding.ViewDataBinding;

import com.melrizo.player.util.view.RotationLayout;

/**
 * Base for the web engine dialog layout (dialog_web_engine).
 */
public abstract class SyncOptionDialogBinding extends ViewDataBinding {

    public final RotationLayout container;
    public final RadioGroup optionsGroup;
    public final Button closeButton;

    protected SyncOptionDialogBinding(Object localComponent, View root, int localFieldId, RotationLayout container, RadioGroup optionsGroup, Button closeButton) {
        super(localComponent, root, localFieldId);
        this.container = container;
        this.optionsGroup = optionsGroup;
        this.closeButton = closeButton;
    }
}
