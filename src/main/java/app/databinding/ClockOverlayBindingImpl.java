/*
 * Binds the clock overlay, which has no variables. The constructor maps the root into a two-slot
 * array and takes the clock text from slot 1. It then tags the root with this binding and marks it
 * dirty. After that, executeBindings only clears the flag, because nothing is bound.
 */
package app.databinding;

import AppResources.ViewIds;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds clock_overlay: no variables; clockText is found by id in slot 1.
 */
public class ClockOverlayBindingImpl extends ClockOverlayBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = new SparseIntArray();
        // mapBindings puts the view with this id into slot 1, which the constructor then casts to
        // TextView.
        SPARSE_VIEWS.put(ViewIds.clockText, 1);
    }

    private long dirtyFlags;

    public ClockOverlayBindingImpl(@Nullable DataBindingComponent localComponent, View root) {
        // Two slots: 0 is the root, 1 the clock text.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 2, INCLUDES, SPARSE_VIEWS));
    }

    private ClockOverlayBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        super(localComponent, root, 0, (TextView) bindings[1]);
        this.dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        // The root's layout tag is cleared on the line before, so this call can store the binding
        // on the root.
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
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
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x1;
        }
        requestRebind();
    }
}
