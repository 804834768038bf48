package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * A binding with no variables and no views besides its root; no code inflates dialog_tutorial.
 */
public class DialogTutorialBindingImpl extends RootOnlyBindingImpl {

    public DialogTutorialBindingImpl(DataBindingComponent localComponent, View root) {
        super(localComponent, root);
    }
}
