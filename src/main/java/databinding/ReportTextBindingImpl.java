/*
 * Binds one TextView to text built from the view model's elapsed report, and each subclass picks
 * the lines through describe. The subclass constructor passes a view id, which sparseViews places
 * at binding index 1. setViewModel and changes to the observed field both mark the binding dirty
 * and request a rebind. executeBindings then re-registers the field, reads the report and hands it
 * to describe. Every pass recomputes the text whatever bits are set, so the bits only feed
 * hasPendingBindings.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import app.connectivity.ConnectivityViewModel;
import app.connectivity.DeviceInfoReport;

import com.melrizo.player.BR;

/**
 * Shows lines of the status report (viewModel.elapsed) in one text view of the troubleshooting
 * layouts; each subclass says which lines. Dirty bits: 0x1 the report, 0x2 the view model, 0x4 a
 * full refresh.
 */
public abstract class ReportTextBindingImpl extends ViewDataBinding {

    private final TextView text;
    private ConnectivityViewModel viewModel;
    private long dirtyFlags;

    protected ReportTextBindingImpl(DataBindingComponent localComponent, View root, int textId) {
        // Two bindings are mapped: index 0 is the root and index 1 is the view whose id is textId.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 2, null, sparseViews(textId)));
    }

    private ReportTextBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        // One observable slot, slot 0, which executeBindings uses for the elapsed field.
        super(localComponent, root, 1);
        this.dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        text = (TextView) bindings[1];
        setRootTag(root);
        this.invalidateAll();
    }

    private static SparseIntArray sparseViews(int textId) {
        SparseIntArray views = new SparseIntArray();
        views.put(textId, 1);
        return views;
    }

    /**
     * The lines to show for a report, or null to leave the text as it is.
     */
    protected abstract CharSequence describe(DeviceInfoReport report);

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
        // Only slot 0 with a whole-object change counts. ObservableField reports set as BR._all,
        // so a new report lands here, and returning true lets the base class rebind.
        if (localFieldId == 0 && fieldId == BR._all) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Until the first report arrives the text stays empty.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        ObservableField<DeviceInfoReport> elapsed = viewModel != null ? viewModel.elapsed : null;
        // Re-registering on each pass moves the listener to the new view model's field after
        // setViewModel swaps it, and drops it when the view model is null.
        updateRegistration(0, elapsed);
        DeviceInfoReport report = elapsed != null ? elapsed.get() : null;
        CharSequence lines = report != null ? describe(report) : null;
        // A null from describe, or no report yet, keeps whatever text the view already shows.
        if (lines != null) {
            text.setText(lines);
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
