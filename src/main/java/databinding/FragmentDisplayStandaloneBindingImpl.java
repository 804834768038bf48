/*
 * Drives the standalone display's progressBar and messageText from the view model's loading flag
 * and errorMessage field. Bits 0x1 and 0x2 come from those registered observables, 0x4 from
 * setViewModel and 0x8 from invalidateAll. executeBindings uses one mask per output, so a change
 * to one observable only rewrites the views that depend on it.
 */
package databinding;

import AppResources.ViewIds;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import app.databinding.DisplayStandaloneBinding;

import com.melrizo.player.view.displaystandalone.DisplayStandaloneViewModel;

/**
 * Shows progressBar and messageText while the view model is loading, with its error message as the
 * text. Dirty bits: 0x1 loading, 0x2 errorMessage, 0x4 the view model, 0x8 a full refresh.
 */
public class FragmentDisplayStandaloneBindingImpl extends DisplayStandaloneBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = new SparseIntArray();
        // Only slot 3 is found by id; slots 1 and 2 come from layout tags because they are bound,
        // which is why the constructor clears their tags.
        SPARSE_VIEWS.put(ViewIds.slideContainer, 3);
    }

    private long dirtyFlags;

    public FragmentDisplayStandaloneBindingImpl(@Nullable DataBindingComponent localComponent, View root) {
        // The count is 4: the root, the two tagged views and the container.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 4, INCLUDES, SPARSE_VIEWS));
    }

    private FragmentDisplayStandaloneBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        // The value 2 reserves two observer slots: field 0 for loading and field 1 for
        // errorMessage.
        super(localComponent, root, 2, (FrameLayout) bindings[3], (ProgressBar) bindings[1], (TextView) bindings[2]);
        this.dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        progressBar.setTag(null);
        messageText.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Both observables report a change with property id 0. Local field 0 maps to bit 0x1 and
        // local field 1 to bit 0x2.
        if (fieldId == 0 && (localFieldId == 0 || localFieldId == 1)) {
            synchronized (this) {
                this.dirtyFlags |= localFieldId == 0 ? 0x1L : 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The id is matched as the literal 4, the same number that setViewModel reports through
        // notifyPropertyChanged.
        if (4 == variableId) {
            setViewModel((DisplayStandaloneViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable DisplayStandaloneViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read once, so both blocks work from the same view model.
        DisplayStandaloneViewModel vm = this.viewModel;
        // Mask 0xd is 0x1, 0x4 and 0x8 together. An errorMessage change alone sets 0x2, which
        // gives 0 here, so the visibility is not touched.
        if ((dirtyFlags & 0xdL) != 0) {
            ObservableBoolean loading = vm != null ? vm.loading : null;
            // Moves the field 0 listener to the current loading flag, or drops it when there is
            // none.
            updateRegistration(0, loading);
            // The text and the bar share one visibility; with no view model or no flag, both are
            // GONE.
            int visibility = loading != null && loading.get() ? View.VISIBLE : View.GONE;
            progressBar.setVisibility(visibility);
            messageText.setVisibility(visibility);
        }
        // Mask 0xe is 0x2, 0x4 and 0x8 together. A loading change alone (0x1) skips the text,
        // while 0x2 gives 2 here and rewrites it.
        if ((dirtyFlags & 0xeL) != 0) {
            ObservableField errorMessage = vm != null ? vm.errorMessage : null;
            updateRegistration(1, errorMessage);
            Object message = errorMessage != null ? errorMessage.get() : null;
            // The stored value is shown through toString; a null value or a missing field sets the
            // text to null.
            messageText.setText(message != null ? message.toString() : null);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // There are no includes, so this binding's own flags decide the result.
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x8L;
        }
        requestRebind();
    }
}
