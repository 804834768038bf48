package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * A binding with no variables and no views besides its root; no code inflates dialog_master_password.
 */
public class DialogMasterPasswordBindingImpl extends RootOnlyBindingImpl {

    public DialogMasterPasswordBindingImpl(DataBindingComponent localComponent, View root) {
        super(localComponent, root);
    }
}
