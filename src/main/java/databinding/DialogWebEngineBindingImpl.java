/*
 * Fills the sync-option dialog base with the web engine layout's views: the root RotationLayout
 * from slot 0, the options RadioGroup from slot 1 and the close Button from slot 2. Nothing is
 * bound from data. invalidateAll sets a single flag, executeBindings clears it, and
 * hasPendingBindings reports it.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.SyncOptionDialogBinding;
import com.melrizo.player.R;
import com.melrizo.player.util.view.RotationLayout;

/**
 * No variables: the views are found by id (slots 1 and up) besides the tagged root in slot 0.
 */
public class DialogWebEngineBindingImpl extends SyncOptionDialogBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = new SparseIntArray();
        // The slots must agree with the casts in the private constructor: 1 is the RadioGroup and
        // 2 the Button.
        SPARSE_VIEWS.put(R.id.optionsGroup, 1);
        SPARSE_VIEWS.put(R.id.closeButton, 2);
    }

    private long dirtyFlags;

    public DialogWebEngineBindingImpl(DataBindingComponent localComponent, View root) {
        // The count is 3: the root plus the two views found by id.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 3, INCLUDES, SPARSE_VIEWS));
    }

    private DialogWebEngineBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        super(localComponent, root, 0, (RotationLayout) bindings[0], (RadioGroup) bindings[1], (Button) bindings[2]);
        // Replaced by 0x1 when the constructor calls invalidateAll.
        this.dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout has no variables, so every id returns false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flag is the entire pass.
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
            // One bit is enough, since a pass does nothing except clear it.
            this.dirtyFlags = 0x1;
        }
        requestRebind();
    }
}
