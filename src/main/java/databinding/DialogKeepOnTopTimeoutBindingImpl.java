/*
 * Holds the four views of a dialog with one text input and cancel and save buttons, in public
 * final fields set once in the private constructor. One mapBindings pass fills the slot array. The
 * root's marker tag is then dropped, the binding is stored on the root, and invalidateAll queues
 * the first rebind. Nothing is bound, so the rebind only clears dirtyFlags.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melrizo.player.R;
import com.melrizo.player.util.view.RotationLayout;

/**
 * Binding of the keep-on-top delay dialog: no base class and no variables. The views are found by id besides
 * the tagged root in slot 0.
 */
public class DialogKeepOnTopTimeoutBindingImpl extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = new SparseIntArray();
        SPARSE_VIEWS.put(R.id.timeoutInput, 1);
        SPARSE_VIEWS.put(R.id.cancelButton, 2);
        SPARSE_VIEWS.put(R.id.saveButton, 3);
    }

    public final RotationLayout container;
    public final EditText timeoutInput;
    public final Button cancelButton;
    public final Button saveButton;
    private long dirtyFlags;

    public DialogKeepOnTopTimeoutBindingImpl(DataBindingComponent localComponent, View root) {
        // 4 counts the root in slot 0 plus timeoutInput, cancelButton and saveButton in slots 1 to
        // 3.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 4, INCLUDES, SPARSE_VIEWS));
    }

    private DialogKeepOnTopTimeoutBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        super(localComponent, root, 0);
        this.container = (RotationLayout) bindings[0];
        this.timeoutInput = (EditText) bindings[1];
        this.cancelButton = (Button) bindings[2];
        this.saveButton = (Button) bindings[3];
        // Overwritten by 0x1 when invalidateAll runs at the end of this constructor.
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

    /**
     * There are no variables to push into views, so clearing the flag under the instance lock is
     * this method's whole job. Afterwards hasPendingBindings returns false until the next
     * invalidateAll.
     */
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
