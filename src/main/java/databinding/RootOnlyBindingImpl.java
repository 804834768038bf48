/*
 * Base binding for layouts with nothing to bind. It maps only the root view, observes nothing and
 * accepts no variables, so executeBindings has no work beyond clearing the dirty flag.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * A binding with no variables and no views besides its root; the bindings of such layouts extend it.
 */
public abstract class RootOnlyBindingImpl extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = null;
    }

    private long dirtyFlags;

    protected RootOnlyBindingImpl(DataBindingComponent localComponent, View root) {
        // One binding, the root at index 0; the null includes and id map mean no child view is
        // looked up.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 1, INCLUDES, SPARSE_VIEWS));
    }

    private RootOnlyBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        // Zero observable slots, since nothing here calls updateRegistration.
        super(localComponent, root, 0);
        this.dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every variable id is refused, so a layout with variables cannot bind through this class.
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
            // hasPendingBindings stays true from here until the next executeBindings resets the
            // flag to 0.
            this.dirtyFlags = 0x1;
        }
        requestRebind();
    }
}
