/*
 * Binds the video layout, which has no variables. mapBindings fills a two-slot array, and the
 * constructor takes the FrameLayout container from slot 1. It then clears the root's layout tag,
 * stores this binding on the root, and marks the single dirty bit so one rebind is requested.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import AppResources.ViewIds;

/**
 * No variables; videoContainer is found by id and lands in slot 1.
 */
public class FragmentMainVideoBindingImpl extends FragmentMainVideoBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = new SparseIntArray();
        SPARSE_VIEWS.put(ViewIds.videoContainer, 1);
    }

    private long dirtyFlags;

    public FragmentMainVideoBindingImpl(DataBindingComponent localComponent, View root) {
        // Slot 0 is the root and slot 1 the id-mapped container; the count must cover the highest
        // slot used.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 2, INCLUDES, SPARSE_VIEWS));
    }

    private FragmentMainVideoBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        super(localComponent, root, 0, (FrameLayout) bindings[1]);
        // Starts with every bit set; invalidateAll below narrows it to 0x1.
        this.dirtyFlags = -1L;
        ((FrameLayout) bindings[0]).setTag(null);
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
            // Nothing is bound, so running the bindings only marks them done.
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
