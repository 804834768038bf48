/*
 * Keeps a QR panel in step with three observables of the main view model: the paired flag, the
 * auto pairing URL and the pairing code. Each observable is registered in its own slot, so a
 * change to any one sets its bit. executeBindings then reads all three and redraws the panel's
 * visibility, the QR image and the label together. Setting a new view model moves the three
 * registrations to that model's fields.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.databinding.MainImageTextBinding;
import app.player.ui.ViewBindings;

import com.melrizo.player.BR;
import com.melrizo.player.view.main.MainViewModel;

import me.grantland.widget.AutofitTextView;

/**
 * Shows the auto pairing URL as a QR code with the pairing code under it, while the device is
 * unpaired and a URL is known. Dirty bits: 0x1 isPaired, 0x2 autoPairingUrl, 0x4 pairingCode,
 * 0x8 the view model, 0x10 a full refresh.
 */
public class ContentQrCodeBindingImpl extends MainImageTextBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = null;
    }

    private final LinearLayout container;
    private long dirtyFlags;

    public ContentQrCodeBindingImpl(DataBindingComponent localComponent, View root) {
        // Three tagged views fill slots 0 to 2: the container, the icon and the label.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 3, INCLUDES, SPARSE_VIEWS));
    }

    private ContentQrCodeBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        // Three observable slots, matching cases 0 to 2 in onFieldChange.
        super(localComponent, root, 3, (AppCompatImageView) bindings[1], (AutofitTextView) bindings[2]);
        this.dirtyFlags = -1L;
        container = (LinearLayout) bindings[0];
        container.setTag(null);
        // icon and label are superclass fields, filled by the super call from slots 1 and 2.
        icon.setTag(null);
        label.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    /**
     * Shared by all three slots. Only a whole-value change (fieldId 0) sets that slot's bit;
     * returning true requests a rebind.
     */
    private boolean onChange(int bit, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= bit;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateRegistration calls: 0 is isPaired, 1 is autoPairingUrl, 2
        // is pairingCode.
        switch (localFieldId) {
            case 0: {
                return onChange(0x1, fieldId);
            }
            case 1: {
                return onChange(0x2, fieldId);
            }
            case 2: {
                return onChange(0x4, fieldId);
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any other variable id is rejected with false.
        if (BR.viewModel == variableId) {
            setViewModel((MainViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MainViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        MainViewModel viewModel = this.viewModel;
        ObservableBoolean pairedFlag = null;
        ObservableField<String> urlField = null;
        ObservableField<String> codeField = null;
        // With a null view model all three stay null. That unregisters the slots and hides the
        // panel.
        if (viewModel != null) {
            pairedFlag = viewModel.isPaired;
            urlField = viewModel.autoPairingUrl;
            codeField = viewModel.pairingCode;
        }
        // Mask 0x1f holds all five bits, so any change redoes the whole panel. There is no partial
        // update.
        if ((dirtyFlags & 0x1fL) != 0) {
            updateRegistration(0, pairedFlag);
            updateRegistration(1, urlField);
            updateRegistration(2, codeField);
            boolean paired = pairedFlag != null && pairedFlag.get();
            String url = urlField != null ? urlField.get() : null;
            String code = codeField != null ? codeField.get() : null;
            // Shown only while unpaired with a URL, e.g. paired or no URL gives GONE (8).
            container.setVisibility(!paired && url != null ? 0 : 8);
            // The QR image is rebound even while the panel is hidden, and it receives null when no
            // URL is known.
            ViewBindings.bindQrCode(icon, url);
            // The code is set whatever the visibility; a missing field or value passes null.
            TextViewBindingAdapter.setText(label, code);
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
            // Setting only the full-refresh bit is enough, since the single mask in
            // executeBindings includes it.
            this.dirtyFlags = 0x10;
        }
        requestRebind();
    }
}
