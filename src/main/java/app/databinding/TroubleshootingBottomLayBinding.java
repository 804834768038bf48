/*
 * Keeps the bar's cancel and dismiss buttons in final fields and the connectivity model in a
 * protected field, which the subclass's setViewModel fills. ConnectivityBinding holds this bar in
 * its buttons field and takes the same model type.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.connectivity.ConnectivityViewModel;

/**
 * Base for the button bar of the connectivity check (troubleshooting_bottom_lay).
 */
public abstract class TroubleshootingBottomLayBinding extends ViewDataBinding {

    public final Button cancelButton;
    public final Button dismissButton;
    protected ConnectivityViewModel viewModel;

    protected TroubleshootingBottomLayBinding(Object localComponent, View root, int localFieldId, Button cancelButton, Button dismissButton) {
        super(localComponent, root, localFieldId);
        this.cancelButton = cancelButton;
        this.dismissButton = dismissButton;
    }

    public abstract void setViewModel(@Nullable ConnectivityViewModel viewModel);
}
