package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * A binding with no variables and no views besides its root; no code inflates dialog_cache_limit.
 */
public class DialogCacheLimitBindingImpl extends RootOnlyBindingImpl {

    public DialogCacheLimitBindingImpl(DataBindingComponent localComponent, View root) {
        super(localComponent, root);
    }
}
