/*
 * Keeps the confirmation dialog's views in final fields: the container, the title text, and a
 * primary and a secondary button for dialog code to set up. The subclass finds them in the root,
 * and the constructor stores them unchanged after the ViewDataBinding setup.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.melrizo.player.util.view.RotationLayout;

/**
 * Base for the two-button confirmation dialog layout (dialog_confirmation).
 */
public abstract class ConfirmDialogBinding extends ViewDataBinding {

    public final RotationLayout container;
    public final TextView titleText;
    public final Button primaryButton;
    public final Button secondaryButton;

    protected ConfirmDialogBinding(Object localComponent, View root, int localFieldId, RotationLayout container, TextView titleText, Button primaryButton, Button secondaryButton) {
        super(localComponent, root, localFieldId);
        this.container = container;
        this.titleText = titleText;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }
}
