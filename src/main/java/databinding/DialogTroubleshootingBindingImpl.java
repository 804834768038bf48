/*
 * Connects one ConnectivityViewModel to the troubleshooting dialog's included section layouts and
 * keeps their rebinds in step with its own. setViewModel sets dirty bit 0x1 and asks for a rebind.
 * invalidateAll sets 0x2, invalidates every held child and asks for a rebind. executeBindings
 * takes and clears the bits under the lock, pushes the current view model into each held child
 * when either bit is set, and then runs every child's pending bindings. setLifecycleOwner and
 * hasPendingBindings cover the same held children, so a new child needs a line in each of those
 * methods.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.connectivity.ConnectivityViewModel;
import app.databinding.ConnectivityBinding;
import app.databinding.TroubleshootingBottomLayBinding;

import com.melrizo.player.BR;
import com.melrizo.player.R;
import com.melrizo.player.util.view.RotationLayout;

/**
 * The screen itself binds nothing: it hands the view model to the included layouts of slots 2 to
 * 8, which are bound through the mapper. Dirty bits: 0x1 the view model, 0x2 a full refresh.
 */
public class DialogTroubleshootingBindingImpl extends ConnectivityBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        // Sized to the 9 slots that mapBindings fills; the count passed at construction must
        // match.
        INCLUDES = new IncludedLayouts(9);
        // The includes sit under the view in slot 1 and take slots 2 to 8 in array order, so the
        // bottom layout lands in slot 8, which the constructor casts to
        // TroubleshootingBottomLayBinding.
        INCLUDES.setIncludes(1,
                new String[] {"troubleshooting_top_lay", "troubleshooting_checking_lay", "troubleshooting_report_lay",
                        "troubleshooting_info1_lay", "troubleshooting_info2_lay", "troubleshooting_network_info_lay",
                        "troubleshooting_bottom_lay"},
                new int[] {2, 3, 4, 5, 6, 7, 8},
                new int[] {R.layout.troubleshooting_top_lay, R.layout.troubleshooting_checking_lay, R.layout.troubleshooting_report_lay,
                        R.layout.troubleshooting_info1_lay, R.layout.troubleshooting_info2_lay, R.layout.troubleshooting_network_info_lay,
                        R.layout.troubleshooting_bottom_lay});
        // No view is looked up by id; every slot comes from a layout tag or an include.
        SPARSE_VIEWS = null;
    }

    private final LinearLayout mboundView1;
    private final TroubleshootingCheckingLayBindingImpl checking;
    private final TroubleshootingReportLayBindingImpl report;
    private final TroubleshootingInfo1LayBindingImpl info1;
    private final TroubleshootingInfo2LayBindingImpl info2;
    private final TroubleshootingNetworkInfoLayBindingImpl networkInfo;
    /**
     * Guarded by the lock on this in every read and write, because setters and executeBindings can
     * touch it from different call paths.
     */
    private long dirtyFlags;

    public DialogTroubleshootingBindingImpl(DataBindingComponent localComponent, View root) {
        // mapBindings walks the inflated tree once and returns the 9-slot array that the private
        // constructor unpacks.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 9, INCLUDES, SPARSE_VIEWS));
    }

    private DialogTroubleshootingBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        // Slot 0 is the root and slot 8 the bottom include; the remaining includes are cast by
        // their slot numbers below.
        super(localComponent, root, 0, (RotationLayout) bindings[0], (TroubleshootingBottomLayBinding) bindings[8]);
        // Marks everything dirty until invalidateAll, a few lines on, replaces it with the exact
        // full-refresh bit.
        this.dirtyFlags = -1L;
        statusText.setTag(null);
        mboundView1 = (LinearLayout) bindings[1];
        mboundView1.setTag(null);
        checking = (TroubleshootingCheckingLayBindingImpl) bindings[3];
        // Links the child to this binding so that a rebind request from the child goes through
        // this binding.
        setContainedBinding(checking);
        report = (TroubleshootingReportLayBindingImpl) bindings[4];
        setContainedBinding(report);
        info1 = (TroubleshootingInfo1LayBindingImpl) bindings[5];
        setContainedBinding(info1);
        info2 = (TroubleshootingInfo2LayBindingImpl) bindings[6];
        setContainedBinding(info2);
        networkInfo = (TroubleshootingNetworkInfoLayBindingImpl) bindings[7];
        setContainedBinding(networkInfo);
        setContainedBinding(buttons);
        setRootTag(root);
        // Queues the first pass, which pushes the still-null view model to every child and runs
        // their bindings.
        this.invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other variable id returns false, so the caller learns that this layout does not
        // declare it.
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
            this.dirtyFlags |= 0x1L;
        }
        // requestRebind only schedules executeBindings, so several setter calls before the next
        // frame lead to one pass.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Every child gets the same owner as this binding so that lifecycle-aware data inside the
        // children follows one lifecycle.
        checking.setLifecycleOwner(lifecycleOwner);
        report.setLifecycleOwner(lifecycleOwner);
        info1.setLifecycleOwner(lifecycleOwner);
        info2.setLifecycleOwner(lifecycleOwner);
        networkInfo.setLifecycleOwner(lifecycleOwner);
        buttons.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // This binding registers no observables, so no field change can set a bit here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The snapshot and the clear happen together under the lock, so a setter that runs
            // during the pass sets its bit again and causes a later pass rather than being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Mask 0x3 covers both bits. After setViewModel the flags are 0x1 and after invalidateAll
        // they are 0x2; either way, the children receive the view model.
        if ((dirtyFlags & 0x3L) != 0) {
            checking.setViewModel(viewModel);
            report.setViewModel(viewModel);
            info1.setViewModel(viewModel);
            info2.setViewModel(viewModel);
            networkInfo.setViewModel(viewModel);
            buttons.setViewModel(viewModel);
        }
        // These calls run on every pass, even when no bit of this binding was set, so pending
        // child changes are flushed together with this binding's.
        executeBindingsOn(checking);
        executeBindingsOn(report);
        executeBindingsOn(info1);
        executeBindingsOn(info2);
        executeBindingsOn(networkInfo);
        executeBindingsOn(buttons);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // This binding counts as pending while any held child still has work.
        return checking.hasPendingBindings() || report.hasPendingBindings() || info1.hasPendingBindings()
                || info2.hasPendingBindings() || networkInfo.hasPendingBindings() || buttons.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment drops a pending 0x1, but 0x2 causes the same push of the view
            // model.
            this.dirtyFlags = 0x2L;
        }
        // The children are invalidated before the rebind request, so the single coming pass
        // refreshes them too.
        checking.invalidateAll();
        report.invalidateAll();
        info1.invalidateAll();
        info2.invalidateAll();
        networkInfo.invalidateAll();
        buttons.invalidateAll();
        requestRebind();
    }
}
