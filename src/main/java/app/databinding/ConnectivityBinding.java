package app.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.connectivity.ConnectivityViewModel;

import com.melrizo.player.util.view.RotationLayout;

/**
 * Base for the connectivity check layout (dialog_troubleshooting). statusText is the turned frame
 * of the whole screen, buttons the included bottom bar.
 */
public abstract class ConnectivityBinding extends ViewDataBinding {

    public final RotationLayout statusText;
    public final TroubleshootingBottomLayBinding buttons;
    protected ConnectivityViewModel viewModel;

    protected ConnectivityBinding(Object localComponent, View root, int localFieldId, RotationLayout statusText, TroubleshootingBottomLayBinding buttons) {
        super(localComponent, root, localFieldId);
        this.statusText = statusText;
        this.buttons = buttons;
    }

    public abstract void setViewModel(@Nullable ConnectivityViewModel viewModel);
}
