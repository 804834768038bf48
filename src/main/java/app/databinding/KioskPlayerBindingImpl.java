/*
 * Binds the kiosk player layout to a KioskPlayerViewModel so that the progress bar follows the
 * model's loading flag. Changes reach dirtyFlags from three sources: the observed loading flag
 * through onFieldChange (0x1), setViewModel (0x2) and invalidateAll (0x4). executeBindings takes
 * and clears the bits under the lock, then re-reads and re-registers loading. It then sets the
 * progress bar to VISIBLE while loading and to GONE otherwise.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.melrizo.player.BR;
import com.melrizo.player.view.kioskplayer.KioskNavLayout;
import com.melrizo.player.view.kioskplayer.KioskPlayerViewModel;

import AppResources.ViewIds;

public class KioskPlayerBindingImpl extends KioskPlayerBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        // The overlay, content and nav views are found by id into slots 2, 3 and 4; slots 0 and 1
        // hold the container and the progress bar.
        SPARSE_VIEWS = new SparseIntArray();
        SPARSE_VIEWS.put(ViewIds.overlayFrame, 2);
        SPARSE_VIEWS.put(ViewIds.contentFrame, 3);
        SPARSE_VIEWS.put(ViewIds.navLayout, 4);
    }

    private long dirtyFlags;

    public KioskPlayerBindingImpl(DataBindingComponent localComponent, View root) {
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 5, INCLUDES, SPARSE_VIEWS));
    }

    private KioskPlayerBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        // One observable slot, the loading flag, matching case 0 of onFieldChange.
        super(localComponent, root, 1, (FrameLayout) bindings[3], (ConstraintLayout) bindings[0], (ProgressBar) bindings[1], (KioskNavLayout) bindings[4], (FrameLayout) bindings[2]);
        // Starts with every bit set until invalidateAll below replaces the value with 0x4.
        this.dirtyFlags = -1L;
        layoutContainer.setTag(null);
        progressBar.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    /**
     * Only a change reported with field id 0 marks bit 0x1 and returns true; other ids return
     * false and leave the flags unchanged.
     */
    private boolean onChangeLoading(ObservableBoolean flag, int fieldId) {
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
        switch (localFieldId) {
            case 0: {
                return onChangeLoading((ObservableBoolean) object, fieldId);
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((KioskPlayerViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable KioskPlayerViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copy and clear under the lock, so that changes arriving during the pass set fresh bits
        // for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        KioskPlayerViewModel vm = this.viewModel;
        int progressVisibility = 0;
        if ((0x7L & dirtyFlags) != 0) {
            // read vm.loading
            ObservableBoolean loading = (vm != null) ? vm.loading : null;
            // Registers slot 0 on the current loading flag, or on null when there is no model, so
            // that later changes of loading set bit 0x1.
            updateRegistration(0, loading);

            boolean isLoading = loading != null && loading.get();
            if ((dirtyFlags & 0x7L) != 0) {
                if (isLoading) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }
            // Example: a model with loading true gives 0 (VISIBLE); loading false, no loading
            // field or no model gives 8 (GONE).
            progressVisibility = isLoading ? 0 : 8;
        }
        if ((dirtyFlags & 0x7L) != 0) {
            progressBar.setVisibility(progressVisibility);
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
            this.dirtyFlags = 0x4;
        }
        requestRebind();
    }
}
