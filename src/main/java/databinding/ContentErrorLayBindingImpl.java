/*
 * Binds an error object and a message to a container holding an image and a text. No observable
 * fields are tracked, so the views change only when a setter is called. Each setter marks its bit
 * and requests a rebind. executeBindings clears the flags and redraws only the parts whose bits
 * are set.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.ContentErrorLayBinding;
import app.player.ui.ViewBindings;

import com.melrizo.player.BR;
import com.melrizo.player.vo.ErrorObject;

/**
 * Shows the error image, fitted to the orientation in errorMessage, and the error text. Dirty bits:
 * 0x1 errorObject, 0x2 errorMessage, 0x4 a full refresh.
 */
public class ContentErrorLayBindingImpl extends ContentErrorLayBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        SPARSE_VIEWS = null;
    }

    private final LinearLayout container;
    private final AppCompatImageView errorImage;
    private final TextView errorText;
    private long dirtyFlags;

    public ContentErrorLayBindingImpl(DataBindingComponent localComponent, View root) {
        // Three tagged views fill slots 0 to 2. There are no included layouts and no views found
        // by id.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 3, INCLUDES, SPARSE_VIEWS));
    }

    private ContentErrorLayBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        // No observable slots are registered, which is why onFieldChange always returns false.
        super(localComponent, root, 0);
        // -1 marks everything dirty until invalidateAll below narrows it to the full-refresh bit
        // 0x4.
        this.dirtyFlags = -1L;
        container = (LinearLayout) bindings[0];
        container.setTag(null);
        errorImage = (AppCompatImageView) bindings[1];
        errorImage.setTag(null);
        errorText = (TextView) bindings[2];
        errorText.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for any id other than errorObject or errorMessage.
        boolean variableSet = true;
        if (BR.errorObject == variableId) {
            setErrorObject((ErrorObject) variable);
        } else if (BR.errorMessage == variableId) {
            setErrorMessage((String) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setErrorObject(@Nullable ErrorObject errorObject) {
        this.errorObject = errorObject;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.errorObject);
        super.requestRebind();
    }

    @Override
    public void setErrorMessage(@Nullable String errorMessage) {
        this.errorMessage = errorMessage;
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.errorMessage);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // The flags are taken and cleared under the lock, so a setter running during this pass
            // triggers another one.
            this.dirtyFlags = 0;
        }
        ErrorObject errorObject = this.errorObject;
        String errorMessage = this.errorMessage;
        // Only an image error shows the image; the text is emptied for it.
        boolean isImage = errorObject != null && errorObject.isImage();
        // Mask 0x7 covers every bit, so any change refreshes the image. A null object or a
        // non-image error hides it with GONE (8).
        if ((dirtyFlags & 0x7L) != 0) {
            errorImage.setVisibility(isImage ? 0 : 8);
            if (isImage) {
                // Reached only when isImage is true, so errorObject is never null here.
                ViewBindings.bindErrorImage(errorImage, errorObject, errorMessage);
            }
        }
        // Mask 0x5 is errorObject or a full refresh. A new message alone leaves the text
        // untouched, since only the error object is passed for it.
        if ((dirtyFlags & 0x5L) != 0) {
            ViewBindings.bindErrorMessage(errorText, errorObject);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // There are no included bindings, so only this binding's flags count.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The full-refresh bit is inside both masks of executeBindings, so the next pass
            // redraws the image and the text.
            this.dirtyFlags = 0x4;
        }
        requestRebind();
    }
}
