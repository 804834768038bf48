/*
 * Connects the main screen's views to the view model. The constructor maps the inflated views into
 * a nine-slot array and casts each slot to its field. Setters and observable changes only set
 * dirty bits and request a rebind. executeBindings then takes and clears those bits, moves the
 * showOfflineWarning registration to the current model, and sets the indicator's visibility. It
 * also hands the model to the included pairing binding and runs that binding's pass.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.databinding.MainContentBinding;

import com.melrizo.player.BR;
import com.melrizo.player.util.view.RotationLayout;
import com.melrizo.player.view.main.BackgroundMusicView;
import com.melrizo.player.view.main.CustomDrawerLayout;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.view.main.MainViewModel;
import com.melrizo.player.view.main.OfflineIndicatorView;
import com.melrizo.player.view.main.PowerByMelrizoView;

import AppResources.LayoutIds;
import AppResources.ViewIds;

/**
 * Shows the offline indicator while the view model's showOfflineWarning is true and hands the view
 * model to the included pairing content. Dirty bits: 0x1 showOfflineWarning, 0x2 the view model,
 * 0x4 the activity, 0x8 a full refresh.
 */
public class ActivityMainBindingImpl extends ActivityMainBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        // The pairing content is included in the rotated layout at slot 3 and lands in slot 2.
        INCLUDES = new IncludedLayouts(9);
        INCLUDES.setIncludes(3, new String[]{"content_pair_code"}, new int[]{2}, new int[]{LayoutIds.content_pair_code});
        // These views are found by id, not by binding tag, and take slots 4 to 8 of the bindings
        // array that the private constructor casts.
        SPARSE_VIEWS = new SparseIntArray();
        SPARSE_VIEWS.put(ViewIds.navigationList, 4);
        SPARSE_VIEWS.put(ViewIds.playerContainer, 5);
        SPARSE_VIEWS.put(ViewIds.poweredByView, 6);
        SPARSE_VIEWS.put(ViewIds.backgroundMusicView, 7);
        SPARSE_VIEWS.put(ViewIds.cameraPreview, 8);
    }

    private final OfflineIndicatorView offlineIndicator;
    private long dirtyFlags;

    public ActivityMainBindingImpl(DataBindingComponent localComponent, View root) {
        // mapBindings fills nine slots. The index order must match the casts in the private
        // constructor.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 9, INCLUDES, SPARSE_VIEWS));
    }

    private ActivityMainBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        // One observable slot, showOfflineWarning.
        super(localComponent, root, 1, (BackgroundMusicView) bindings[7], (FrameLayout) bindings[8], (MainContentBinding) bindings[2], (CustomDrawerLayout) bindings[0], (ListView) bindings[4], (FrameLayout) bindings[5], (PowerByMelrizoView) bindings[6], (RotationLayout) bindings[3]);
        // -1 sets every bit, but invalidateAll below replaces it with the full-refresh bit 0x8,
        // which both masks in executeBindings include.
        this.dirtyFlags = -1L;
        // Registers the included pairing binding as a child of this one.
        setContainedBinding(this.contentLayout);
        // The tags used to locate these views are cleared once they are mapped.
        drawerLayout.setTag(null);
        rotationText.setTag(null);
        offlineIndicator = (OfflineIndicatorView) bindings[1];
        offlineIndicator.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    /**
     * Only fieldId 0, a change to the whole value, sets bit 0x1. Returning true asks for a rebind;
     * any other field id is ignored.
     */
    private boolean onChangeOfflineWarning(ObservableBoolean flag, int fieldId) {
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
                return onChangeOfflineWarning((ObservableBoolean) object, fieldId);
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((MainViewModel) variable);
        } else if (BR.activity == variableId) {
            setActivity((MainActivity) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MainViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        // requestRebind schedules executeBindings rather than running it here, so several setter
        // calls share one pass.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setActivity(@Nullable MainActivity activity) {
        this.activity = activity;
        synchronized (this) {
            this.dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycle) {
        super.setLifecycleOwner(lifecycle);
        // The included binding is given the same lifecycle owner as this one.
        contentLayout.setLifecycleOwner(lifecycle);
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and clearing the flags under one lock means a change marked during this pass
            // schedules another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        MainViewModel viewModel = this.viewModel;
        int offlineVisibility = 0;
        // A null model or flag counts as online, so the indicator is GONE (8).
        if ((dirtyFlags & 0xbL) != 0) {
            // Mask 0xb is 0x1, 0x2 and 0x8: the flag changed, a new view model was set, or
            // everything is refreshed.
            ObservableBoolean offlineWarning = (viewModel != null) ? viewModel.showOfflineWarning : null;
            // Re-registering slot 0 moves the listener from the old model's flag to the new one,
            // or drops it when null. Later flag changes arrive through onFieldChange case 0.
            updateRegistration(0, offlineWarning);

            boolean isOffline = offlineWarning != null && offlineWarning.get();
            offlineVisibility = isOffline ? 0 : 8;
        }
        if ((dirtyFlags & 0xbL) != 0) {
            offlineIndicator.setVisibility(offlineVisibility);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // Mask 0xa means only a new view model or a full refresh reaches the included content;
            // a flag change alone does not.
            contentLayout.setViewModel(viewModel);
        }
        // The included binding runs on every pass, whatever bits are set, so its own pending
        // changes are applied here too.
        ViewDataBinding.executeBindingsOn(contentLayout);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding also counts.
        return contentLayout.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only the full-refresh bit is set, and the included binding is invalidated with it.
            this.dirtyFlags = 0x8;
        }
        contentLayout.invalidateAll();
        requestRebind();
    }
}
