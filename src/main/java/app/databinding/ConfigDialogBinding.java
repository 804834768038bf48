/*
 * Keeps the server config dialog's views in final fields: four radio buttons for production,
 * develop, beta and qa, the group that is read for the checked one, and a close button. The
 * subclass passes them in already found, and the constructor stores each as given.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.databinding.ViewDataBinding;

import com.melrizo.player.util.view.RotationLayout;

/**
 * Base for the server config dialog layout (dialog_server_url).
 */
public abstract class ConfigDialogBinding extends ViewDataBinding {

    /**
     * The type is RotationLayout, not TextView, so callers must treat this field as a layout.
     */
    public final RotationLayout titleText;
    public final RadioButton productionRadio;
    public final RadioButton developRadio;
    public final RadioButton betaRadio;
    public final RadioButton qaRadio;
    public final RadioGroup configGroup;
    public final Button closeButton;

    protected ConfigDialogBinding(Object localComponent, View root, int localFieldId, RotationLayout titleText, RadioButton productionRadio, RadioButton developRadio, RadioButton betaRadio, RadioButton qaRadio, RadioGroup configGroup, Button closeButton) {
        super(localComponent, root, localFieldId);
        this.titleText = titleText;
        this.productionRadio = productionRadio;
        this.developRadio = developRadio;
        this.betaRadio = betaRadio;
        this.qaRadio = qaRadio;
        this.configGroup = configGroup;
        this.closeButton = closeButton;
    }
}
