/*
 * Binds the countdown dialog, which has no variables. The root itself is the RotationLayout
 * container in slot 0, and the message and the two buttons fill slots 1 to 3 by id. After the root
 * is tagged, the binding is marked dirty so that one rebind is requested. executeBindings has
 * nothing to set and only clears the flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import AppResources.ViewIds;

import com.melrizo.player.util.view.RotationLayout;

/**
 * Binding of countdown_dialog: no variables; the root is the rotated container and the other
 * views are found by id.
 */
public class CountdownDialogBindingImpl extends CountdownDialogBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = new SparseIntArray();
        SPARSE_VIEWS.put(ViewIds.messageText, 1);
        SPARSE_VIEWS.put(ViewIds.closeButton, 2);
        SPARSE_VIEWS.put(ViewIds.countdownButton, 3);
    }

    private long dirtyFlags;

    public CountdownDialogBindingImpl(DataBindingComponent localComponent, View root) {
        // Four slots: the root plus the three ids mapped above.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 4, INCLUDES, SPARSE_VIEWS));
    }

    private CountdownDialogBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        // Slot 0 is the layout's root cast to the container type, so a root of any other type
        // throws ClassCastException here.
        super(localComponent, root, 0, (RotationLayout) bindings[0], (TextView) bindings[1],
                (Button) bindings[2], (Button) bindings[3]);
        this.dirtyFlags = -1L;
        // Clears the layout tag on the root so that setRootTag can store this binding there.
        container.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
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
