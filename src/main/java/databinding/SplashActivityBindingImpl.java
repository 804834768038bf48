/*
 * Binding for the splash layout that only locates two views and hands them to
 * ActivitySplashBinding's constructor. It has no variables or observables, so a rebind just clears
 * the dirty flag.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import AppResources.ViewIds;

import app.databinding.ActivitySplashBinding;

import com.melrizo.player.util.view.ImageViewRecyclable;
import com.melrizo.player.util.view.RotationLayout;

/**
 * Binding of splash_activity: no variables; rotationText and splashImage are found by id.
 */
public class SplashActivityBindingImpl extends ActivitySplashBinding {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES = null;
        // The indices given here must match the casts in the private constructor; swapping them
        // would cast each view to the other's type and fail.
        SPARSE_VIEWS = new SparseIntArray();
        SPARSE_VIEWS.put(ViewIds.rotationText, 1);
        SPARSE_VIEWS.put(ViewIds.splashImage, 2);
    }

    private long dirtyFlags;

    public SplashActivityBindingImpl(DataBindingComponent localComponent, View root) {
        // Three bindings: the root at index 0 plus the two views mapped above.
        this(localComponent, root, ViewDataBinding.mapBindings(localComponent, root, 3, INCLUDES, SPARSE_VIEWS));
    }

    private SplashActivityBindingImpl(DataBindingComponent localComponent, View root, Object[] bindings) {
        // Zero observable slots. The views are cast here and passed up, so a layout whose view has
        // another type fails with ClassCastException during construction.
        super(localComponent, root, 0, (RotationLayout) bindings[1], (ImageViewRecyclable) bindings[2]);
        this.dirtyFlags = -1L;
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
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
            this.dirtyFlags = 0x1;
        }
        requestRebind();
    }
}
