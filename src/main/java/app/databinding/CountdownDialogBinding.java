/*
 * Keeps the countdown dialog's container, message text and two buttons in final fields for dialog
 * code to use. The subclass passes them in already found in the root, and the constructor stores
 * them after the ViewDataBinding setup.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.melrizo.player.util.view.RotationLayout;

/**
 * Binding of the countdown dialog: the rotated container, the message and the two buttons.
 */
public abstract class CountdownDialogBinding extends ViewDataBinding {

    public final RotationLayout container;
    public final TextView messageText;
    public final Button closeButton;
    public final Button countdownButton;

    /**
     * The arguments follow the field order: container, message, close, countdown.
     */
    protected CountdownDialogBinding(Object localComponent, View root, int localFieldId,
                                     RotationLayout container, TextView messageText,
                                     Button closeButton, Button countdownButton) {
        super(localComponent, root, localFieldId);
        this.container = container;
        this.messageText = messageText;
        this.closeButton = closeButton;
        this.countdownButton = countdownButton;
    }
}
