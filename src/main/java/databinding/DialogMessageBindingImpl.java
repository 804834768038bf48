/*
 * Holds six views of a dialog: a message text, a link text, a progress bar, exit and close
 * buttons, and the root container. The public constructor has mapBindings fill a six-slot array.
 * The private constructor assigns the slots to final fields in table order, registers the binding
 * on the root and requests the first rebind. The binding writes no view; executeBindings only
 * clears the dirty flag.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melrizo.player.R;
import com.melrizo.player.util.view.RotationLayout;

/**
 * Binding of the message dialog: no base class and no variables. The views are found by id besides
 * the tagged root in slot 0.
 */
public class DialogMessageBindingImpl extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        // Each id maps to the array slot its field is read from. For example, progressBar is slot
        // 3 and is cast to ProgressBar before being stored.
        SPARSE_VIEWS = new SparseIntArray();
        SPARSE_VIEWS.put(R.id.messageText, 1);
        SPARSE_VIEWS.put(R.id.linkText, 2);
        SPARSE_VIEWS.put(R.id.progressBar, 3);
        SPARSE_VIEWS.put(R.id.exitButton, 4);
        SPARSE_VIEWS.put(R.id.closeButton, 5);
    }

    public final RotationLayout container;
    public final TextView messageText;
    public final TextView linkText;
    public final ProgressBar progressBar;
    public final Button exitButton;
    public final Button closeButton;
    private long dirtyFlags;

    public DialogMessageBindingImpl(DataBindingComponent localComponent, View root) {
        // 6 is the root plus five id slots; the constructor reads bindings[5], so the array must
        // be at least that long.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 6, INCLUDES, SPARSE_VIEWS));
    }

    private DialogMessageBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        super(localComponent, root, 0);
        this.container = (RotationLayout) bindings[0];
        this.messageText = (TextView) bindings[1];
        this.linkText = (TextView) bindings[2];
        this.progressBar = (ProgressBar) bindings[3];
        this.exitButton = (Button) bindings[4];
        this.closeButton = (Button) bindings[5];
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
        // The lock pairs with the writes in invalidateAll and executeBindings, so this read sees
        // the latest flag: 0x1 after the constructor, 0 once a rebind has run.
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
