/*
 * Keeps the player settings dialog's views in final fields: two radio buttons for the default or
 * video type, a reload input, and save and cancel buttons. The subclass finds them, and the
 * constructor stores them in argument order.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.databinding.ViewDataBinding;

import com.melrizo.player.util.view.RotationLayout;

/**
 * Base for the video player settings dialog layout (dialog_video_player_setting).
 */
public abstract class SyncIntervalDialogBinding extends ViewDataBinding {

    public final RotationLayout container;
    /**
     * No RadioGroup field is kept; the two type buttons are referenced directly.
     */
    public final RadioButton defaultTypeButton;
    public final RadioButton videoTypeButton;
    public final EditText videoReloadInput;
    public final Button saveButton;
    public final Button cancelButton;

    protected SyncIntervalDialogBinding(Object localComponent, View root, int localFieldId, RotationLayout container, RadioButton defaultTypeButton, RadioButton videoTypeButton, EditText videoReloadInput, Button saveButton, Button cancelButton) {
        super(localComponent, root, localFieldId);
        this.container = container;
        this.defaultTypeButton = defaultTypeButton;
        this.videoTypeButton = videoTypeButton;
        this.videoReloadInput = videoReloadInput;
        this.saveButton = saveButton;
        this.cancelButton = cancelButton;
    }
}
