/*
 * Binds the main screen's content layout to a MainViewModel, switching between a web view, a
 * pairing area with two included layouts and an included error layout. Six observables report
 * changes through onFieldChange, each setting its own bit in dirtyFlags; four of them come from
 * the view model and two are the included text bindings. setViewModel and invalidateAll set
 * further bits and schedule a rebind. executeBindings takes and clears the bits under the lock and
 * re-reads only the observables whose masks are hit. It then sets visibilities and pushes values
 * into the included bindings before running their pending work.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.melrizo.player.BR;
import com.melrizo.player.view.main.AericastWebView;
import com.melrizo.player.view.main.MainViewModel;
import com.melrizo.player.vo.ErrorObject;

import AppResources.BoolIds;
import AppResources.LayoutIds;

public class MainContentBindingImpl extends MainContentBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        // Seven binding slots. The error layout is included under the view at slot 0 and bound to
        // slot 6, and the QR code and paired layouts are included under slot 2 and bound to slots
        // 4 and 5.
        INCLUDES = new IncludedLayouts(7);
        String[] errorLayouts = new String[]{"content_error_lay"};
        int[] errorIndexes = new int[]{6};
        int[] errorLayoutIds = new int[]{LayoutIds.content_error_lay};
        INCLUDES.setIncludes(0, errorLayouts, errorIndexes, errorLayoutIds);
        String[] pairLayouts = new String[]{"content_qr_code", "content_pair_code_paired"};
        int[] pairIndexes = new int[]{4, 5};
        int[] pairLayoutIds = new int[]{LayoutIds.content_qr_code, LayoutIds.content_pair_code_paired};
        INCLUDES.setIncludes(2, pairLayouts, pairIndexes, pairLayoutIds);
        SPARSE_VIEWS = null;
    }

    /**
     * The containers come from slots 1, 0 and 2 of the mapped array, and the constructor clears
     * their binding tags.
     */
    private final FrameLayout errorContainer;
    private final FrameLayout pairContainer;
    private final FrameLayout webContainer;
    private final ContentErrorLayBinding errorBinding;
    /**
     * Pending work as bits: 0x1 showPairingScreen, 0x2 isPaired, 0x4 orientation, 0x8 and 0x10 the
     * two included bindings, 0x20 errorObject, 0x40 model replaced and 0x80 full refresh. Higher
     * bits are added inside executeBindings for the current pass only.
     */
    private long dirtyFlags;

    public MainContentBindingImpl(DataBindingComponent localComponent, View root) {
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 7, INCLUDES, SPARSE_VIEWS));
    }

    private MainContentBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        // Six observable slots, matching cases 0 to 5 of onFieldChange; slot 3 of the array is the
        // web view, and slots 5 and 4 are the included text and image-text bindings.
        super(localComponent, root, 6, (AericastWebView) bindings[3], (MainTextBinding) bindings[5], (MainImageTextBinding) bindings[4]);
        // Starts with every bit set; invalidateAll at the end replaces the value with 0x80 alone.
        this.dirtyFlags = -1L;
        webView.setTag(null);
        // Registers each included binding as contained by this one.
        setContainedBinding(this.pairCodePairedBinding);
        setContainedBinding(this.qrCodeBinding);
        pairContainer = (FrameLayout) bindings[0];
        pairContainer.setTag(null);
        errorBinding = (ContentErrorLayBinding) bindings[6];
        setContainedBinding(this.errorBinding);
        errorContainer = (FrameLayout) bindings[1];
        errorContainer.setTag(null);
        webContainer = (FrameLayout) bindings[2];
        webContainer.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    /**
     * Each onChange helper reacts only to field id 0: it sets its own bit under the lock and
     * returns true. Any other id returns false and leaves the flags unchanged.
     */
    private boolean onChangePairCodeBinding(MainTextBinding binding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeImageBinding(MainImageTextBinding binding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeErrorObject(ObservableField field, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeNetworkFlag(ObservableBoolean flag, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeLoadingFlag(ObservableBoolean flag, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeErrorMessage(ObservableField field, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangeLoadingFlag((ObservableBoolean) object, fieldId);
            }
            case 1: {
                return onChangeNetworkFlag((ObservableBoolean) object, fieldId);
            }
            case 2: {
                return onChangeErrorMessage((ObservableField) object, fieldId);
            }
            case 3: {
                return onChangePairCodeBinding((MainTextBinding) object, fieldId);
            }
            case 4: {
                return onChangeImageBinding((MainImageTextBinding) object, fieldId);
            }
            case 5: {
                return onChangeErrorObject((ObservableField) object, fieldId);
            }
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycle) {
        // Each included binding receives the same lifecycle owner as this binding.
        super.setLifecycleOwner(lifecycle);
        qrCodeBinding.setLifecycleOwner(lifecycle);
        pairCodePairedBinding.setLifecycleOwner(lifecycle);
        errorBinding.setLifecycleOwner(lifecycle);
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
            this.dirtyFlags |= 0x40L;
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
        boolean loading = false;
        boolean webAuthCompleted = false;
        String errorMessage = null;
        ErrorObject errorObject = null;
        int contentVisibility = 0;
        int errorVisibility = 0;
        int pairContainerVisibility = 0;
        ObservableBoolean loadingFlag = null;
        ObservableField<String> errorMessageField = null;
        ObservableField<ErrorObject> errorObjectField = null;
        ObservableBoolean webAuthCompletedFlag = null;
        // The isTablet resource is read only on a full refresh (0x80).
        if ((dirtyFlags & 0x80L) != 0) {
            boolean webViewTablet = webView.getResources().getBoolean(BoolIds.isTablet);
            boolean webContainerTablet = webContainer.getResources().getBoolean(BoolIds.isTablet);
            if ((dirtyFlags & 0x80L) != 0) {
                dirtyFlags |= webViewTablet ? 0x800L : 0x400L;
            }
            if ((dirtyFlags & 0x80L) != 0) {
                dirtyFlags |= webContainerTablet ? 0x80000L : 0x40000L;
            }
        }
        // 0xe7 covers every bit that can change showPairingScreen, orientation or errorObject,
        // plus the model and full-refresh bits.
        if ((0xe7L & dirtyFlags) != 0) {
            if ((dirtyFlags & 0xc3L) != 0) {
                if (viewModel != null) {
                    loadingFlag = viewModel.showPairingScreen;
                }
                // Registers slot 0 on the current field, or on null when there is no model, so
                // that later changes of showPairingScreen set bit 0x1.
                updateRegistration(0, loadingFlag);

                if (loadingFlag != null) {
                    loading = loadingFlag.get();
                }
                if ((dirtyFlags & 0xc3L) != 0) {
                    // 0x20000 marks showPairingScreen true and 0x10000 marks it false; only the
                    // false case goes on to read isPaired below.
                    if (loading) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }
            }
            if ((dirtyFlags & 0xc4L) != 0) {
                if (viewModel != null) {
                    // The orientation field is read here and later handed to the error binding as
                    // its message.
                    errorMessageField = viewModel.orientation;
                }
                updateRegistration(2, errorMessageField);

                if (errorMessageField != null) {
                    errorMessage = errorMessageField.get();
                }
            }
            if ((dirtyFlags & 0xe0L) != 0) {
                if (viewModel != null) {
                    errorObjectField = viewModel.errorObject;
                }
                updateRegistration(5, errorObjectField);

                if (errorObjectField != null) {
                    errorObject = errorObjectField.get();
                }
                // An error is present when errorObject holds a non-null value. In that case
                // errorContainer becomes GONE (8) and the error layout's root becomes VISIBLE (0);
                // with no error it is the reverse.
                boolean hasError = errorObject != null;
                if ((dirtyFlags & 0xe0L) != 0) {
                    if (hasError) {
                        dirtyFlags |= 0xa000L;
                    } else {
                        dirtyFlags |= 0x5000L;
                    }
                }
                contentVisibility = hasError ? 8 : 0;
                errorVisibility = hasError ? 0 : 8;
            }
        }
        // only read when not loading
        if ((0x10000L & dirtyFlags) != 0) {
            // When showPairingScreen is true, isPaired is neither read nor re-registered, and
            // webAuthCompleted stays false.
            if (viewModel != null) {
                webAuthCompletedFlag = viewModel.isPaired;
            }
            updateRegistration(1, webAuthCompletedFlag);

            if (webAuthCompletedFlag != null) {
                webAuthCompleted = webAuthCompletedFlag.get();
            }
        }
        if ((dirtyFlags & 0xc3L) != 0) {
            // Example: showPairingScreen false with isPaired true gives true, so pairContainer is
            // VISIBLE (0); both false gives GONE (8).
            boolean showPairContainer = loading || webAuthCompleted;
            if ((dirtyFlags & 0xc3L) != 0) {
                if (showPairContainer) {
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x100L;
                }
            }
            pairContainerVisibility = showPairContainer ? 0 : 8;
        }
        if ((dirtyFlags & 0x80L) != 0) {
            // On a tablet (isTablet true) the web view is VISIBLE and webContainer is GONE;
            // otherwise it is the reverse.
            webView.setVisibility(webView.getResources().getBoolean(BoolIds.isTablet) ? 0 : 8);
            webContainer.setVisibility(webContainer.getResources().getBoolean(BoolIds.isTablet) ? 8 : 0);
        }
        // The model is handed to the two included pairing bindings only when it is replaced or on
        // a full refresh.
        if ((dirtyFlags & 0xc0L) != 0) {
            pairCodePairedBinding.setViewModel(viewModel);
            qrCodeBinding.setViewModel(viewModel);
        }
        if ((dirtyFlags & 0xc3L) != 0) {
            pairContainer.setVisibility(pairContainerVisibility);
        }
        if ((dirtyFlags & 0xe0L) != 0) {
            errorBinding.setErrorObject(errorObject);
            errorBinding.getRoot().setVisibility(errorVisibility);
            errorContainer.setVisibility(contentVisibility);
        }
        // The orientation value read above becomes the error binding's message whenever its field,
        // the model or a full refresh is dirty.
        if ((dirtyFlags & 0xc4L) != 0) {
            errorBinding.setErrorMessage(errorMessage);
        }
        // The included bindings run at the end of every pass, after all their inputs have been set
        // above.
        ViewDataBinding.executeBindingsOn(qrCodeBinding);
        ViewDataBinding.executeBindingsOn(pairCodePairedBinding);
        ViewDataBinding.executeBindingsOn(errorBinding);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (qrCodeBinding.hasPendingBindings()) {
            return true;
        }
        if (pairCodePairedBinding.hasPendingBindings()) {
            return true;
        }
        if (errorBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x80;
        }
        qrCodeBinding.invalidateAll();
        pairCodePairedBinding.invalidateAll();
        errorBinding.invalidateAll();
        requestRebind();
    }
}
