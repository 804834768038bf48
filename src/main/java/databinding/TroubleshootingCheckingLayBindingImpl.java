/*
 * Binds the connectivity check screen to the view model. Six ObservableInt statuses drive six
 * status texts through bindStatus, a TransferProgress field feeds the progress text through
 * ViewBindings.bindProgress, and isTablet toggles the MDM row. setViewModel, or a change in any of
 * the eight registered observables, marks the binding dirty and requests a rebind. executeBindings
 * then re-registers every slot and rewrites every view, not just the one that changed.
 */
package databinding;

import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import app.connectivity.ConnectivityViewModel;
import app.connectivity.TransferProgress;
import app.player.ui.ViewBindings;

import com.melrizo.player.BR;
import com.melrizo.player.R;

/**
 * One row per check with its status, the MDM row only on tablets, and the test download's
 * progress. Observable slots 0 to 5 are the statuses, 6 the download progress, 7 isTablet. Dirty
 * bits: 0x1 any observable, 0x2 the view model, 0x4 a full refresh.
 */
public class TroubleshootingCheckingLayBindingImpl extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = new SparseIntArray();
        // Binding indices 1 to 8 here must line up with the casts in the private constructor;
        // mdmRow at 7 is cast to a plain View because only its visibility is set.
        SPARSE_VIEWS.put(R.id.internetStatusText, 1);
        SPARSE_VIEWS.put(R.id.wsStatusText, 2);
        SPARSE_VIEWS.put(R.id.restStatusText, 3);
        SPARSE_VIEWS.put(R.id.signatureStatusText, 4);
        SPARSE_VIEWS.put(R.id.mdmStatusText, 5);
        SPARSE_VIEWS.put(R.id.downloadStatusText, 6);
        SPARSE_VIEWS.put(R.id.mdmRow, 7);
        SPARSE_VIEWS.put(R.id.downloadProgressText, 8);
    }

    private final TextView internetStatusText;
    private final TextView wsStatusText;
    private final TextView restStatusText;
    private final TextView signatureStatusText;
    private final TextView mdmStatusText;
    private final TextView downloadStatusText;
    private final View mdmRow;
    private final TextView downloadProgressText;
    private ConnectivityViewModel viewModel;
    private long dirtyFlags;

    public TroubleshootingCheckingLayBindingImpl(DataBindingComponent localComponent, View root) {
        // Nine bindings: the root at index 0 and the eight ids mapped above.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 9, INCLUDES, SPARSE_VIEWS));
    }

    private TroubleshootingCheckingLayBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        // Eight observable slots; the ids passed to updateRegistration index into them, so they
        // must stay below eight.
        super(localComponent, root, 8);
        this.dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        internetStatusText = (TextView) bindings[1];
        wsStatusText = (TextView) bindings[2];
        restStatusText = (TextView) bindings[3];
        signatureStatusText = (TextView) bindings[4];
        mdmStatusText = (TextView) bindings[5];
        downloadStatusText = (TextView) bindings[6];
        mdmRow = (View) bindings[7];
        downloadProgressText = (TextView) bindings[8];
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
        // Any slot counts here, unlike the single-slot bindings, because all eight observables
        // share dirty bit 0x1 and the whole layout is rebound anyway.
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
        // Read once into a local so every row below uses the same view model even if setViewModel
        // runs meanwhile.
        ConnectivityViewModel viewModel = this.viewModel;
        // The numbers 0 to 5 passed to bindStatus are registration slots, not status values.
        bindStatus(0, internetStatusText, viewModel != null ? viewModel.internetStatus : null);
        bindStatus(1, wsStatusText, viewModel != null ? viewModel.wsStatus : null);
        bindStatus(2, restStatusText, viewModel != null ? viewModel.restStatus : null);
        bindStatus(3, signatureStatusText, viewModel != null ? viewModel.signatureStatus : null);
        bindStatus(4, mdmStatusText, viewModel != null ? viewModel.mdmStatus : null);
        bindStatus(5, downloadStatusText, viewModel != null ? viewModel.downloadStatus : null);
        ObservableField<TransferProgress> downloadProgress = viewModel != null ? viewModel.downloadProgress : null;
        updateRegistration(6, downloadProgress);
        // A missing view model or progress passes null to bindProgress.
        ViewBindings.bindProgress(downloadProgressText, downloadProgress != null ? downloadProgress.get() : null);
        ObservableBoolean isTablet = viewModel != null ? viewModel.isTablet : null;
        updateRegistration(7, isTablet);
        // With no view model, or isTablet false, the row is GONE.
        mdmRow.setVisibility(isTablet != null && isTablet.get() ? View.VISIBLE : View.GONE);
    }

    /**
     * 0 idle shows nothing, 1 checking, 2 passed in green, 3 failed in red.
     */
    private void bindStatus(int localFieldId, TextView view, @Nullable ObservableInt status) {
        // Registers status in its slot and drops the observable previously held there, so a later
        // status change reaches onFieldChange.
        updateRegistration(localFieldId, (Observable) status);
        // A null status is read as 0; any value other than 1, 2 or 3, such as 4 or -1, also lands
        // in default.
        switch (status != null ? status.get() : 0) {
            case 1:
                view.setText(R.string.status_checking);
                // The checking colour comes from resources, while passed and failed use fixed
                // colours.
                view.setTextColor(view.getResources().getColor(R.color.dialog_text));
                break;
            case 2:
                view.setText(R.string.status_passed);
                view.setTextColor(Color.parseColor("#34A350"));
                break;
            case 3:
                view.setText(R.string.status_failed);
                view.setTextColor(Color.parseColor("#C93437"));
                break;
            default:
                // Default only clears the text and leaves the last colour in place; this is never
                // visible, because each case that shows text sets its own colour.
                view.setText("");
                break;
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
