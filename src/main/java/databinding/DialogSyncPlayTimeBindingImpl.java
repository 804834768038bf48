/*
 * Binds a dialog to the slots its base class takes. Its views are a mode radio group and its four
 * radio buttons, a second radio group, a checkbox, a text and a close button. The public
 * constructor has mapBindings fill a ten-slot array, and the private constructor casts each slot
 * in table order and passes them on. Nothing is observed, so the only state is the dirty flag that
 * invalidateAll raises and executeBindings clears.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.SyncHostDialogBinding;
import com.melrizo.player.R;
import com.melrizo.player.util.view.RotationLayout;

/**
 * No variables: the views are found by id (slots 1 and up) besides the tagged root in slot 0.
 */
public class DialogSyncPlayTimeBindingImpl extends SyncHostDialogBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = new SparseIntArray();
        // The group precedes its buttons here: modeGroup is slot 1 and mode_auto to mode_disabled
        // are slots 2 to 5, matching the cast order in the private constructor.
        SPARSE_VIEWS.put(R.id.modeGroup, 1);
        SPARSE_VIEWS.put(R.id.mode_auto, 2);
        SPARSE_VIEWS.put(R.id.mode_host, 3);
        SPARSE_VIEWS.put(R.id.mode_server, 4);
        SPARSE_VIEWS.put(R.id.mode_disabled, 5);
        SPARSE_VIEWS.put(R.id.hostGroup, 6);
        SPARSE_VIEWS.put(R.id.syncAlertCheckbox, 7);
        SPARSE_VIEWS.put(R.id.serverListText, 8);
        SPARSE_VIEWS.put(R.id.closeButton, 9);
    }

    private long dirtyFlags;

    public DialogSyncPlayTimeBindingImpl(DataBindingComponent localComponent, View root) {
        // 10 is the root plus nine id slots; closeButton in slot 9 is the highest index read.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 10, INCLUDES, SPARSE_VIEWS));
    }

    private DialogSyncPlayTimeBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        // Both RadioGroup slots, 1 and 6, have the same type, so passing them in the wrong order
        // would still compile.
        super(localComponent, root, 0, (RotationLayout) bindings[0], (RadioGroup) bindings[1], (RadioButton) bindings[2], (RadioButton) bindings[3], (RadioButton) bindings[4], (RadioButton) bindings[5], (RadioGroup) bindings[6], (CheckBox) bindings[7], (TextView) bindings[8], (Button) bindings[9]);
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
