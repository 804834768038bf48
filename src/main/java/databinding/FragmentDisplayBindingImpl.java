/*
 * Shows or hides the download status include according to the view model's statusVisible flag.
 * setViewModel sets bit 0x2, a change of the registered flag sets 0x1, and invalidateAll sets 0x4
 * and invalidates the include. Each of these asks for a rebind, which runs executeBindings. That
 * pass re-reads the flag, moves the observer registration onto the current flag, sets the
 * include's root visibility, and then runs the include's own bindings.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.melrizo.player.view.display.DisplayViewModel;
import com.melrizo.player.view.display.DisplayViewPager;
import com.melrizo.player.view.display.PlaybackControlNavView;
import com.melrizo.player.view.main.KioskView;

import AppResources.LayoutIds;
import AppResources.ViewIds;

/**
 * Shows the download status overlay while the view model's statusVisible is true. Dirty bits: 0x1
 * statusVisible, 0x2 the view model, 0x4 a full refresh.
 */
public class FragmentDisplayBindingImpl extends DisplayBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        // The status overlay is included under the root (slot 0) into slot 1.
        INCLUDES = new IncludedLayouts(7);
        INCLUDES.setIncludes(0, new String[]{"downloading_status_lay"}, new int[]{1},
                new int[]{LayoutIds.downloading_status_lay});
        // Slots 2 to 6 are found by id and must match the casts in the private constructor: for
        // example, slot 3 is the DisplayViewPager passed last.
        SPARSE_VIEWS = new SparseIntArray();
        SPARSE_VIEWS.put(ViewIds.background, 2);
        SPARSE_VIEWS.put(ViewIds.slideContainer, 3);
        SPARSE_VIEWS.put(ViewIds.kioskView, 4);
        SPARSE_VIEWS.put(ViewIds.overlayContainer, 5);
        SPARSE_VIEWS.put(ViewIds.secondaryContainer, 6);
    }

    private long dirtyFlags;

    public FragmentDisplayBindingImpl(DataBindingComponent localComponent, View root) {
        // The count is 7: the root, the status include in slot 1, and the five views found by id.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 7, INCLUDES, SPARSE_VIEWS));
    }

    private FragmentDisplayBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        // The value 1 reserves one observer slot, used as field 0 for statusVisible.
        super(localComponent, root, 1, (ImageView) bindings[2], (DownloadingStatusLayBinding) bindings[1],
                (KioskView) bindings[4], (AppCompatImageView) bindings[5], (PlaybackControlNavView) bindings[6],
                (DisplayViewPager) bindings[3]);
        // Replaced by 0x4 when the constructor calls invalidateAll.
        this.dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    /**
     * ObservableBoolean reports a value change with property id 0; returning true tells the
     * library to request a rebind.
     */
    private boolean onChangeStatusVisible(ObservableBoolean flag, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the slot that executeBindings registers statusVisible into.
        if (localFieldId == 0) {
            return onChangeStatusVisible((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the viewModel variable is accepted; other ids return false.
        if (com.melrizo.player.BR.viewModel == variableId) {
            setViewModel((DisplayViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable DisplayViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        // The rebind is scheduled rather than run now, so the new view model's flag is read on the
        // next pass.
        notifyPropertyChanged(com.melrizo.player.BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read once, so the whole pass works from the same view model even if a setter runs
        // meanwhile.
        DisplayViewModel vm = this.viewModel;
        // Mask 0x7 covers all three bits. For example, a flag flip sets 0x1 and a new view model
        // sets 0x2, and both lead to the block below.
        if ((dirtyFlags & 0x7L) != 0) {
            ObservableBoolean statusVisible = vm != null ? vm.statusVisible : null;
            // updateRegistration moves the listener to the current flag, or drops it when the flag
            // is null, so a replaced view model's flag no longer marks this binding dirty.
            updateRegistration(0, statusVisible);
            // With no view model or no flag, the overlay counts as hidden and its root is set to
            // GONE.
            boolean visible = statusVisible != null && statusVisible.get();
            downloadStatus.getRoot().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // This call runs on every pass, so the include's pending work is flushed together with
        // this binding's.
        executeBindingsOn(downloadStatus);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // This binding also counts as pending while the include still has work.
        return downloadStatus.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x4;
        }
        // The include is invalidated before the rebind request, so one pass refreshes both.
        downloadStatus.invalidateAll();
        requestRebind();
    }
}
