/*
 * Keeps the sync dialog's views in final fields: a mode group with auto, host, server and disabled
 * radio buttons, a second group for the host choice, an alert checkbox, a server list text and a
 * close button. The subclass hands them in after finding them in the root.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.melrizo.player.util.view.RotationLayout;

/**
 * Base for the sync play mode and host dialog layout (dialog_sync_play_time).
 */
public abstract class SyncHostDialogBinding extends ViewDataBinding {

    public final RotationLayout container;
    /**
     * modeGroup and hostGroup are separate RadioGroups, so each keeps its own checked id.
     */
    public final RadioGroup modeGroup;
    public final RadioButton autoModeButton;
    public final RadioButton hostModeButton;
    public final RadioButton serverModeButton;
    public final RadioButton disabledModeButton;
    /**
     * No radio button of this group has a field here, so code reads its checked id instead.
     */
    public final RadioGroup hostGroup;
    public final CheckBox syncAlertCheckbox;
    public final TextView serverListText;
    public final Button closeButton;

    protected SyncHostDialogBinding(Object localComponent, View root, int localFieldId, RotationLayout container, RadioGroup modeGroup, RadioButton autoModeButton, RadioButton hostModeButton, RadioButton serverModeButton, RadioButton disabledModeButton, RadioGroup hostGroup, CheckBox syncAlertCheckbox, TextView serverListText, Button closeButton) {
        super(localComponent, root, localFieldId);
        this.container = container;
        this.modeGroup = modeGroup;
        this.autoModeButton = autoModeButton;
        this.hostModeButton = hostModeButton;
        this.serverModeButton = serverModeButton;
        this.disabledModeButton = disabledModeButton;
        this.hostGroup = hostGroup;
        this.syncAlertCheckbox = syncAlertCheckbox;
        this.serverListText = serverListText;
        this.closeButton = closeButton;
    }
}
