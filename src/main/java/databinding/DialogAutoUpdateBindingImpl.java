/*
 * Gives the auto update dialog typed references to its views without binding any data. The
 * constructor maps the tagged root and five views found by id into a six-slot array and hands them
 * to the superclass. A binding pass only clears the dirty flag.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.AutoUpdateDialogBinding;
import com.melrizo.player.R;
import com.melrizo.player.util.view.RotationLayout;

/**
 * No variables: the views are found by id (slots 1 and up) besides the tagged root in slot 0.
 */
public class DialogAutoUpdateBindingImpl extends AutoUpdateDialogBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = new SparseIntArray();
        // The slot numbers must match the casts in the private constructor, which expects the root
        // in slot 0.
        SPARSE_VIEWS.put(R.id.modeGroup, 1);
        SPARSE_VIEWS.put(R.id.scheduleText, 2);
        SPARSE_VIEWS.put(R.id.nextSyncText, 3);
        SPARSE_VIEWS.put(R.id.saveButton, 4);
        SPARSE_VIEWS.put(R.id.cancelButton, 5);
    }

    private long dirtyFlags;

    public DialogAutoUpdateBindingImpl(DataBindingComponent localComponent, View root) {
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 6, INCLUDES, SPARSE_VIEWS));
    }

    private DialogAutoUpdateBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        // There are no observable slots, since nothing in this dialog is bound to data.
        super(localComponent, root, 0, (RotationLayout) bindings[0], (RadioGroup) bindings[1], (TextView) bindings[2], (TextView) bindings[3], (Button) bindings[4], (Button) bindings[5]);
        this.dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Rejects every variable id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There is nothing to apply. Clearing the flag ends the pass, so hasPendingBindings then
        // returns false.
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
            // Any nonzero value marks a pass as pending; 0x1 is the only bit used.
            this.dirtyFlags = 0x1;
        }
        requestRebind();
    }
}
