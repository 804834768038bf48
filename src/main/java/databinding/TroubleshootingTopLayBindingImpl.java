package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * A binding with no variables and no views besides its root, which holds the static title of the
 * connectivity check.
 */
public class TroubleshootingTopLayBindingImpl extends RootOnlyBindingImpl {

    public TroubleshootingTopLayBindingImpl(DataBindingComponent localComponent, View root) {
        super(localComponent, root);
    }
}
