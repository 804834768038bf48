/*
 * Binds an inflated dialog view tree to the typed views its base class takes. The public
 * constructor has mapBindings walk the tree once into a four-slot array, and the private
 * constructor casts each slot and passes it on. The only state is one dirty flag: invalidateAll
 * sets it and schedules a rebind, executeBindings clears it, and hasPendingBindings reads it.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.EveryHourDialogBinding;
import com.melrizo.player.R;
import com.melrizo.player.util.view.RotationLayout;

/**
 * No variables: the views are found by id (slots 1 and up) besides the tagged root in slot 0.
 */
public class DialogAutoUpdateIntervalBindingImpl extends EveryHourDialogBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = new SparseIntArray();
        // Id-to-slot table. For example, the view with id saveButton lands in bindings[2] and
        // reaches the base constructor as the first Button.
        SPARSE_VIEWS.put(R.id.everyHourInput, 1);
        SPARSE_VIEWS.put(R.id.saveButton, 2);
        SPARSE_VIEWS.put(R.id.applyButton, 3);
    }

    private long dirtyFlags;

    public DialogAutoUpdateIntervalBindingImpl(DataBindingComponent localComponent, View root) {
        // The count 4 is the root slot plus three id slots. The private constructor reads up to
        // bindings[3], so a smaller count would throw ArrayIndexOutOfBoundsException.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 4, INCLUDES, SPARSE_VIEWS));
    }

    private DialogAutoUpdateIntervalBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        super(localComponent, root, 0, (RotationLayout) bindings[0], (EditText) bindings[1], (Button) bindings[2], (Button) bindings[3]);
        this.dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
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
