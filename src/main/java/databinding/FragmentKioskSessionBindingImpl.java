/*
 * Fills the frame base with the kiosk session layout's root FrameLayout, which is the only slot.
 * There are no variables or observables. The dirty flag only tracks whether the pass queued by
 * invalidateAll has run.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.FrameBinding;

/**
 * Binds fragment_kiosk_session: the root frame at slot 0 holds the session's player containers.
 */
public class FragmentKioskSessionBindingImpl extends FrameBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        // With no includes and no id lookups, the root is the only view that mapBindings returns.
        SPARSE_VIEWS = null;
    }

    private long dirtyFlags;

    public FragmentKioskSessionBindingImpl(@Nullable DataBindingComponent localComponent, View root) {
        // A count of 1 holds just the root in slot 0.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 1, INCLUDES, SPARSE_VIEWS));
    }

    private FragmentKioskSessionBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        // The value 0 reserves no observer slots, since nothing observable is bound.
        super(localComponent, root, 0, (FrameLayout) bindings[0]);
        this.dirtyFlags = -1L;
        // The root is also the bound frame, so clearing its layout tag here covers slot 0.
        frame.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables are declared, so every id returns false.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flag is the whole pass.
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
            // Replaces the -1 set in the constructor with the single bit this binding uses.
            this.dirtyFlags = 0x1;
        }
        requestRebind();
    }
}
