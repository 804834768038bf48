/*
 * Keeps the sound priority dialog's views in final fields: radio buttons for playlist video or
 * background audio, the group to read the checked one from, a close button, and a RotationLayout
 * under the name titleText. The subclass supplies them already found in the root.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.databinding.ViewDataBinding;

import com.melrizo.player.util.view.RotationLayout;

/**
 * Base for the sound priority dialog layout (dialog_sound_priority).
 */
public abstract class ModeDialogBinding extends ViewDataBinding {

    public final RotationLayout titleText;
    public final RadioButton playlistVideoRadio;
    public final RadioButton backgroundAudioRadio;
    public final RadioGroup modeGroup;
    public final Button closeButton;

    protected ModeDialogBinding(Object localComponent, View root, int localFieldId, RotationLayout titleText, RadioButton playlistVideoRadio, RadioButton backgroundAudioRadio, RadioGroup modeGroup, Button closeButton) {
        super(localComponent, root, localFieldId);
        this.titleText = titleText;
        this.playlistVideoRadio = playlistVideoRadio;
        this.backgroundAudioRadio = backgroundAudioRadio;
        this.modeGroup = modeGroup;
        this.closeButton = closeButton;
    }
}
