/*
 * Base binding for a layout holding one FrameLayout, exposed as frame; SimpleFrameBindingImpl
 * supplies the binding behaviour.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

public abstract class FrameBinding extends ViewDataBinding {

    public final FrameLayout frame;

    protected FrameBinding(Object localComponent, View root, int localFieldId, FrameLayout frame) {
        super(localComponent, root, localFieldId);
        this.frame = frame;
    }

}
