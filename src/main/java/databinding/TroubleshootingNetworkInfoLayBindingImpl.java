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
 * Shows the network lines of the status report (viewModel.elapsed) in networkInfoText, one per line. Dirty bits:
 * 0x1 the report, 0x2 the view model, 0x4 a full refresh.
 */
public class TroubleshootingNetworkInfoLayBindingImpl extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = new SparseIntArray();
        SPARSE_VIEWS.put(R.id.networkInfoText, 1);
    }

    private final TextView networkInfoText;
    private ConnectivityViewModel viewModel;
    private long dirtyFlags;

    public TroubleshootingNetworkInfoLayBindingImpl(DataBindingComponent localComponent, View root) {
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 2, INCLUDES, SPARSE_VIEWS));
    }

    private TroubleshootingNetworkInfoLayBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        super(localComponent, root, 1);
        this.dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        networkInfoText = (TextView) bindings[1];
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
     * Until the first report arrives the text stays empty.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        ObservableField<DeviceInfoReport> elapsed = viewModel != null ? viewModel.elapsed : null;
        updateRegistration(0, elapsed);
        DeviceInfoReport report = elapsed != null ? elapsed.get() : null;
        if (report != null) {
            networkInfoText.setText(TextUtils.concat(report.describeMacAddress(),
                    "\n", report.describeHostname(),
                    "\n", report.describeEthernetIp(),
                    "\n", report.describeWifiIp(),
                    "\n", report.describeWifiNetwork(),
                    "\n", report.describeWifiChannel(),
                    "\n", report.describeWifiSignal(),
                    "\n", report.describeWifiType()));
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
