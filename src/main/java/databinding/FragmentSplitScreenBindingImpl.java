/*
 * Fills the split screen base with a KioskView found by id in slot 1 and a SplitScreenView in slot
 * 2. There are no variables or observables. invalidateAll sets one flag and queues a pass,
 * executeBindings clears it, and hasPendingBindings reports it.
 */
package databinding;

import AppResources.ViewIds;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.SplitScreenBinding;

import com.melrizo.player.view.main.KioskView;
import com.melrizo.player.view.splitscreen.SplitScreenView;

/**
 * Binds fragment_split_screen: no variables; both views are found by id in slots 1 and 2.
 */
public class FragmentSplitScreenBindingImpl extends SplitScreenBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = new SparseIntArray();
        // The slot numbers must match the casts in the private constructor, where 1 is the
        // KioskView and 2 the SplitScreenView.
        SPARSE_VIEWS.put(ViewIds.kioskView, 1);
        SPARSE_VIEWS.put(ViewIds.splitScreenView, 2);
    }

    private long dirtyFlags;

    public FragmentSplitScreenBindingImpl(@Nullable DataBindingComponent localComponent, View root) {
        // The count is 3: the root plus the two views found by id.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 3, INCLUDES, SPARSE_VIEWS));
    }

    private FragmentSplitScreenBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        // The root in slot 0 is not passed to the superclass; only slots 1 and 2 are.
        super(localComponent, root, 0, (KioskView) bindings[1], (SplitScreenView) bindings[2]);
        // Replaced by 0x1 when the constructor calls invalidateAll.
        this.dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable ids are accepted.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Only the flag is cleared; no view is written.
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
            // Plain assignment is enough, since only one bit is used.
            this.dirtyFlags = 0x1;
        }
        requestRebind();
    }
}
