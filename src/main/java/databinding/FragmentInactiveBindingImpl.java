package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * A binding with no variables and no views besides its root.
 */
public class FragmentInactiveBindingImpl extends RootOnlyBindingImpl {

    public FragmentInactiveBindingImpl(DataBindingComponent localComponent, View root) {
        super(localComponent, root);
    }
}
