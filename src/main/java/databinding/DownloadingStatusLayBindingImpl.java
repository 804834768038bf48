/*
 * Fills the download status base with the count text, progress bar and status text found by id in
 * slots 1 to 3. Unlike the other bindings, the root in slot 0 is not passed to the superclass.
 * Nothing is bound from data, so the single dirty flag only tracks whether the pass queued by
 * invalidateAll has run.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import AppResources.ViewIds;

/**
 * No variables; the three views are found by id in slots 1 to 3.
 */
public class DownloadingStatusLayBindingImpl extends DownloadingStatusLayBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = new SparseIntArray();
        // The slot numbers match the order of the constructor's casts: 1 is countText, 2
        // progressBar and 3 statusText.
        SPARSE_VIEWS.put(ViewIds.countText, 1);
        SPARSE_VIEWS.put(ViewIds.progressBar, 2);
        SPARSE_VIEWS.put(ViewIds.statusText, 3);
    }

    private long dirtyFlags;

    public DownloadingStatusLayBindingImpl(DataBindingComponent localComponent, View root) {
        // The count is 4 because slot 0 still holds the root, even though only slots 1 to 3 are
        // passed on.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 4, INCLUDES, SPARSE_VIEWS));
    }

    private DownloadingStatusLayBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        super(localComponent, root, 0, (TextView) bindings[1], (ProgressBar) bindings[2], (TextView) bindings[3]);
        // Replaced by 0x1 when the constructor calls invalidateAll.
        this.dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables are declared, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flag is the whole pass; FragmentDisplayBindingImpl still calls this
            // through executeBindingsOn on each of its passes.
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
            // A parent's invalidateAll calls this, so a parent refresh also queues a pass here.
            this.dirtyFlags = 0x1;
        }
        requestRebind();
    }
}
