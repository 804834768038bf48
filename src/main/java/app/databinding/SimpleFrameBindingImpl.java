/*
 * Binding for a layout whose single view, a FrameLayout at slot 0, has no variables and no
 * observed fields. The only state is dirtyFlags: invalidateAll sets it to 0x1 and schedules a
 * rebind, and hasPendingBindings reports that bit. executeBindings just clears the bit without
 * touching any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SimpleFrameBindingImpl extends FrameBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = null;
    }

    private long dirtyFlags;

    public SimpleFrameBindingImpl(DataBindingComponent localComponent, View root) {
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 1, INCLUDES, SPARSE_VIEWS));
    }

    private SimpleFrameBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        // No observable slots, matching onFieldChange, which returns false for every input.
        super(localComponent, root, 0, (FrameLayout) bindings[0]);
        // Starts with every bit set until invalidateAll below replaces the value with 0x1.
        this.dirtyFlags = -1L;
        frame.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x1;
        }
        requestRebind();
    }
}
