/*
 * Binds the troubleshooting footer to the view model. dismissButton is visible only while
 * viewModel.ready is true, and gone otherwise, including before a view model is set; cancelButton
 * is only located and passed to the base class. setViewModel and changes of ready both request a
 * rebind, and executeBindings recomputes the visibility from scratch each time.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import app.connectivity.ConnectivityViewModel;
import app.databinding.TroubleshootingBottomLayBinding;

import com.melrizo.player.BR;
import com.melrizo.player.R;

/**
 * dismissButton shows once the view model is ready. Dirty bits: 0x1 ready, 0x2 the view model,
 * 0x4 a full refresh.
 */
public class TroubleshootingBottomLayBindingImpl extends TroubleshootingBottomLayBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = new SparseIntArray();
        // Indices 1 and 2 must match the Button casts in the private constructor.
        SPARSE_VIEWS.put(R.id.cancelButton, 1);
        SPARSE_VIEWS.put(R.id.dismissButton, 2);
    }

    private long dirtyFlags;

    public TroubleshootingBottomLayBindingImpl(DataBindingComponent localComponent, View root) {
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 3, INCLUDES, SPARSE_VIEWS));
    }

    private TroubleshootingBottomLayBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        // One observable slot, which executeBindings uses for ready.
        super(localComponent, root, 1, (Button) bindings[1], (Button) bindings[2]);
        this.dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((ConnectivityViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable ConnectivityViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is ready. ObservableBoolean.set notifies with BR._all when its value changes, so
        // each change triggers a rebind through the true returned here.
        if (localFieldId == 0 && fieldId == BR._all) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        ObservableBoolean ready = viewModel != null ? viewModel.ready : null;
        // Called on every pass so the listener follows the current view model's ready, or is
        // removed when the view model is null.
        updateRegistration(0, ready);
        // Example: ready false or no view model gives GONE, so the button takes no space; ready
        // true gives VISIBLE.
        dismissButton.setVisibility(ready != null && ready.get() ? View.VISIBLE : View.GONE);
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
            this.dirtyFlags = 0x4L;
        }
        requestRebind();
    }
}
