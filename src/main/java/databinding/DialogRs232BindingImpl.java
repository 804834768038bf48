/*
 * Binds a dialog view tree of fourteen views to the slots its base class takes. Besides the root
 * container, these are a command input, three spinners, a log list, four buttons, two port layouts
 * and two status texts. mapBindings fills a fourteen-slot array in one walk, and the private
 * constructor casts each slot to its expected type in table order. Only the dirty flag is kept:
 * invalidateAll raises it and executeBindings clears it.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.SerialDialogBinding;
import com.melrizo.player.R;
import com.melrizo.player.util.view.RotationLayout;

/**
 * No variables: the views are found by id (slots 1 and up) besides the tagged root in slot 0.
 */
public class DialogRs232BindingImpl extends SerialDialogBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = new SparseIntArray();
        // Slots follow this table. For example, targetSpinner is slot 4 and is cast to
        // AppCompatSpinner, while the two spinners before it are cast to plain Spinner.
        SPARSE_VIEWS.put(R.id.commandInput, 1);
        SPARSE_VIEWS.put(R.id.encodingSpinner, 2);
        SPARSE_VIEWS.put(R.id.lineEndingSpinner, 3);
        SPARSE_VIEWS.put(R.id.targetSpinner, 4);
        SPARSE_VIEWS.put(R.id.logList, 5);
        SPARSE_VIEWS.put(R.id.sensorConnectButton, 6);
        SPARSE_VIEWS.put(R.id.externalConnectButton, 7);
        SPARSE_VIEWS.put(R.id.sendButton, 8);
        SPARSE_VIEWS.put(R.id.closeButton, 9);
        // The two port layouts are slots 10 and 11 and are passed as plain View, so any view type
        // under those ids passes the cast.
        SPARSE_VIEWS.put(R.id.sensorPortLayout, 10);
        SPARSE_VIEWS.put(R.id.externalPortLayout, 11);
        SPARSE_VIEWS.put(R.id.sensorPortStatus, 12);
        SPARSE_VIEWS.put(R.id.externalPortStatus, 13);
    }

    private long dirtyFlags;

    public DialogRs232BindingImpl(DataBindingComponent localComponent, View root) {
        // 14 is the root plus thirteen id slots; bindings[13] is the highest index the private
        // constructor reads.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 14, INCLUDES, SPARSE_VIEWS));
    }

    private DialogRs232BindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        // Argument order must match the base constructor's parameter order. Neighbouring slots
        // share types, so swapping the Button slots 6 and 7 would compile yet hand each parameter
        // the other view.
        super(localComponent, root, 0, (RotationLayout) bindings[0], (EditText) bindings[1], (Spinner) bindings[2], (Spinner) bindings[3], (AppCompatSpinner) bindings[4], (ListView) bindings[5], (Button) bindings[6], (Button) bindings[7], (Button) bindings[8], (Button) bindings[9], (View) bindings[10], (View) bindings[11], (TextView) bindings[12], (TextView) bindings[13]);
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
