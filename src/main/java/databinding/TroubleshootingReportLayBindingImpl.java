/*
 * Binds one result text to two view model observables, running and allReadyStatus. A change to
 * either, or a new view model, requests a rebind. executeBindings then re-registers both and
 * chooses between an empty text, the ready string and the not-ready string.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import app.connectivity.ConnectivityViewModel;

import com.melrizo.player.BR;
import com.melrizo.player.R;

/**
 * Shows the outcome of a finished run: all checks passed (allReadyStatus 2) or not. While the
 * checks run the text is empty. Slots: 0 running, 1 allReadyStatus. Dirty bits: 0x1 either of
 * them, 0x2 the view model, 0x4 a full refresh.
 */
public class TroubleshootingReportLayBindingImpl extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = new SparseIntArray();
        SPARSE_VIEWS.put(R.id.resultText, 1);
    }

    private final TextView resultText;
    private ConnectivityViewModel viewModel;
    private long dirtyFlags;

    public TroubleshootingReportLayBindingImpl(DataBindingComponent localComponent, View root) {
        // Two bindings: the root at index 0 and resultText at 1.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 2, INCLUDES, SPARSE_VIEWS));
    }

    private TroubleshootingReportLayBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        // Two observable slots, matching the updateRegistration ids used in executeBindings.
        super(localComponent, root, 2);
        this.dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        resultText = (TextView) bindings[1];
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
        // Either slot counts, as both share dirty bit 0x1 and executeBindings rereads both anyway.
        if (fieldId == BR._all) {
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
        ObservableBoolean running = viewModel != null ? viewModel.running : null;
        // Both observables are registered before either is read, so a later change to
        // allReadyStatus still triggers a rebind even while running is true and its value goes
        // unused.
        updateRegistration(0, running);
        ObservableInt allReadyStatus = viewModel != null ? viewModel.allReadyStatus : null;
        updateRegistration(1, allReadyStatus);
        // Having no view model also gives an empty text, the same as a run in progress.
        if (viewModel == null || running.get()) {
            resultText.setText("");
        } else {
            // Only the value 2 counts as ready; for example 0, 1 or 3 all show the not-ready
            // string once running is false.
            resultText.setText(allReadyStatus.get() == 2 ? R.string.troubleshooting_ready : R.string.troubleshooting_not_ready);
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
            this.dirtyFlags = 0x4L;
        }
        requestRebind();
    }
}
