package databinding;

import android.text.TextUtils;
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
import com.melrizo.player.R;

/**
 * Shows the player lines of the status report (viewModel.elapsed) in playerInfoText, one per line. Dirty bits:
 * 0x1 the report, 0x2 the view model, 0x4 a full refresh.
 */
public class TroubleshootingInfo2LayBindingImpl extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = new SparseIntArray();
        SPARSE_VIEWS.put(R.id.playerInfoText, 1);
    }

    private final TextView playerInfoText;
    private ConnectivityViewModel viewModel;
    private long dirtyFlags;

    public TroubleshootingInfo2LayBindingImpl(DataBindingComponent localComponent, View root) {
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 2, INCLUDES, SPARSE_VIEWS));
    }

    private TroubleshootingInfo2LayBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        super(localComponent, root, 1);
        this.dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        playerInfoText = (TextView) bindings[1];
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
        if (localFieldId == 0 && fieldId == BR._all) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * The text stays empty until a report filled from the device state arrives; populate is what
     * sets assignedSchedule.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        ObservableField<DeviceInfoReport> elapsed = viewModel != null ? viewModel.elapsed : null;
        updateRegistration(0, elapsed);
        DeviceInfoReport report = elapsed != null ? elapsed.get() : null;
        if (report != null && report.assignedSchedule != null) {
            playerInfoText.setText(TextUtils.concat(report.describeHeartbeat(),
                    "\n", report.describePolling(),
                    "\n", report.describeUptime(),
                    "\n", report.describeStorage(),
                    "\n", report.describeMemory(),
                    "\n", report.describeCurrentTime(),
                    "\n", report.describeTimezone(),
                    "\n", report.describeAssignedContentType(),
                    "\n", report.describeAssignedContentName(),
                    "\n", report.describeOperationalSchedule(),
                    "\n", report.describeMuted(),
                    "\n", report.describeHeavyContent()));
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
