/*
 * Binds a text block to a MainViewModel and shows one of two states depending on the isPaired
 * flag. Three view model observables, isPaired, autoPairingUrl and pairingCode, report changes
 * through onFieldChange into bits of dirtyFlags, and setViewModel and invalidateAll add further
 * bits and schedule a rebind. executeBindings always reads isPaired first, and its value decides
 * whether autoPairingUrl and pairingCode are read at all. Those values in turn set the container's
 * visibility and the two texts. The subtitle view's visibility comes from a boolean resource
 * applied only on a full refresh.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.melrizo.player.BR;
import com.melrizo.player.view.main.MainViewModel;

import me.grantland.widget.AutofitTextView;

import androidx.databinding.adapters.TextViewBindingAdapter;

import AppResources.BoolIds;
import AppResources.StringIds;

public class MainTextBindingImpl extends MainTextBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = null;
    }

    /**
     * These views come from slots 0, 2 and 3 of the mapped array; slot 1 is the text view passed
     * to the superclass.
     */
    private final LinearLayoutCompat container;
    private final AppCompatTextView subtitleText;
    private final AppCompatTextView titleText;
    /**
     * Bits: 0x1 isPaired, 0x2 autoPairingUrl, 0x4 pairingCode, 0x8 model replaced and 0x10 full
     * refresh; higher bits are added during executeBindings for that pass only.
     */
    private long dirtyFlags;

    public MainTextBindingImpl(DataBindingComponent localComponent, View root) {
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 4, INCLUDES, SPARSE_VIEWS));
    }

    private MainTextBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        // Three observable slots, matching cases 0 to 2 of onFieldChange.
        super(localComponent, root, 3, (AutofitTextView) bindings[1]);
        // Starts with every bit set until invalidateAll below replaces the value with 0x10.
        this.dirtyFlags = -1L;
        container = (LinearLayoutCompat) bindings[0];
        container.setTag(null);
        subtitleText = (AppCompatTextView) bindings[2];
        subtitleText.setTag(null);
        titleText = (AppCompatTextView) bindings[3];
        titleText.setTag(null);
        text.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    /**
     * Like the other onChange helpers, this one reacts only to field id 0, setting its bit under
     * the lock and returning true; other ids return false.
     */
    private boolean onChangeText(ObservableField<String> field, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVisible(ObservableBoolean flag, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeTitle(ObservableField<String> field, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangeVisible((ObservableBoolean) object, fieldId);
            }
            case 1: {
                return onChangeTitle((ObservableField<String>) object, fieldId);
            }
            case 2: {
                return onChangeText((ObservableField<String>) object, fieldId);
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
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
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copy and clear under the lock, so that changes arriving during the pass set fresh bits
        // for the next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        MainViewModel viewModel = this.viewModel;
        ObservableBoolean webAuthCompletedFlag = null;
        ObservableField<String> footerBarSubtitle = null;
        ObservableField<String> pairCode = null;
        String title = null;
        String codeText = null;
        boolean visible = false;
        boolean subtitleMissing = false;
        int containerVisibility = 0;
        // Masks: 0x1b (isPaired, autoPairingUrl, model, refresh) drives the container, 0x19
        // (isPaired, model, refresh) drives the title, and 0x1d (isPaired, pairingCode, model,
        // refresh) drives the main text.
        if ((0x1fL & dirtyFlags) != 0) {
            // read viewModel.webAuthCompleted
            if (viewModel != null) {
                webAuthCompletedFlag = viewModel.isPaired;
            }
            updateRegistration(0, webAuthCompletedFlag);

            if (webAuthCompletedFlag != null) {
                visible = webAuthCompletedFlag.get();
            }
            if ((dirtyFlags & 0x1bL) != 0) {
                // 0x100 records paired and 0x80 unpaired for the container; 0x80 later triggers
                // the read of autoPairingUrl.
                if (visible) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
            if ((dirtyFlags & 0x19L) != 0) {
                if (visible) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
            if ((dirtyFlags & 0x1dL) != 0) {
                // 0x2000 means unpaired with the main text dirty, and it triggers the read of
                // pairingCode below.
                if (visible) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
            if ((dirtyFlags & 0x19L) != 0) {
                // Example: visible true gives the textPaired string; false, or no model, gives
                // textUnpaired.
                title = titleText.getResources().getString(visible ? StringIds.textPaired : StringIds.textUnpaired);
            }
        }
        if ((dirtyFlags & 0x10L) != 0) {
            boolean showSubtitle = subtitleText.getResources().getBoolean(BoolIds.showSubtitle);
            if ((dirtyFlags & 0x10L) != 0) {
                dirtyFlags |= showSubtitle ? 0x400L : 0x200L;
            }
        }
        // Reached only when unpaired. autoPairingUrl is registered in slot 1, and subtitleMissing
        // becomes true when the field holds null or there is no model.
        if ((dirtyFlags & 0x80L) != 0) {
            // read viewModel.footerBarSubtitle
            if (viewModel != null) {
                footerBarSubtitle = viewModel.autoPairingUrl;
            }
            updateRegistration(1, footerBarSubtitle);

            String subtitle = (footerBarSubtitle != null) ? footerBarSubtitle.get() : null;
            subtitleMissing = subtitle == null;
        }
        if ((0x2000L & dirtyFlags) != 0) {
            // read viewModel.pairCode
            if (viewModel != null) {
                pairCode = viewModel.pairingCode;
            }
            updateRegistration(2, pairCode);

            if (pairCode != null) {
                codeText = pairCode.get();
            }
        }
        if ((dirtyFlags & 0x1bL) != 0) {
            // Example: unpaired with a non-null autoPairingUrl gives false, so the container is
            // GONE (8); paired, or unpaired with a null URL, shows it (0).
            boolean showContainer = visible || subtitleMissing;
            if ((dirtyFlags & 0x1bL) != 0) {
                if (showContainer) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
            containerVisibility = showContainer ? 0 : 8;
        }
        // When the text is dirty and visible is true, the pairingCode value is replaced by the
        // pairedText string. When unpaired, codeText keeps the pairing code read above, which may
        // be null.
        if ((0x1dL & dirtyFlags) != 0) {
            if (visible) {
                codeText = text.getResources().getString(StringIds.pairedText);
            }
        } else {
            codeText = null;
        }
        if ((dirtyFlags & 0x1bL) != 0) {
            container.setVisibility(containerVisibility);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // The showSubtitle resource chooses VISIBLE or GONE, and it is applied only on a full
            // refresh.
            subtitleText.setVisibility(subtitleText.getResources().getBoolean(BoolIds.showSubtitle) ? 0 : 8);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(titleText, title);
        }
        if ((dirtyFlags & 0x1dL) != 0) {
            TextViewBindingAdapter.setText(text, codeText);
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
            this.dirtyFlags = 0x10;
        }
        requestRebind();
    }
}
