/*
 * Holds three views of a dialog in public final fields: the root container, a radio group and a
 * close button. mapBindings fills a three-slot array once. The private constructor assigns it,
 * clears the root's marker tag, stores the binding on the root and calls invalidateAll. Since
 * there are no variables, setVariable refuses every id and a rebind only resets the dirty flag.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melrizo.player.R;
import com.melrizo.player.util.view.RotationLayout;

/**
 * Binding of the rotation dialog: no base class and no variables. The views are found by id besides
 * the tagged root in slot 0.
 */
public class DialogOrientationBindingImpl extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = new SparseIntArray();
        SPARSE_VIEWS.put(R.id.rotationGroup, 1);
        SPARSE_VIEWS.put(R.id.closeButton, 2);
    }

    public final RotationLayout container;
    public final RadioGroup rotationGroup;
    public final Button closeButton;
    private long dirtyFlags;

    public DialogOrientationBindingImpl(DataBindingComponent localComponent, View root) {
        // 3 is slot 0 for the root plus rotationGroup in slot 1 and closeButton in slot 2.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 3, INCLUDES, SPARSE_VIEWS));
    }

    private DialogOrientationBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        super(localComponent, root, 0);
        this.container = (RotationLayout) bindings[0];
        this.rotationGroup = (RadioGroup) bindings[1];
        this.closeButton = (Button) bindings[2];
        this.dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    /**
     * Returning false tells the caller that no variable with this id exists in this layout,
     * whatever the id; nothing is stored.
     */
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

    /**
     * Raising the flag before requestRebind lets hasPendingBindings report true as soon as the
     * rebind is requested.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x1;
        }
        requestRebind();
    }
}
