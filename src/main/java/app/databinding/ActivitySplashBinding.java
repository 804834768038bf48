/*
 * Keeps the splash layout's two views in final fields: a subclass finds them in the inflated root
 * and passes them in, and the constructor hands the component, root and field id to
 * ViewDataBinding before storing both.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.melrizo.player.util.view.ImageViewRecyclable;
import com.melrizo.player.util.view.RotationLayout;

/**
 * Binding of the splash layout: the rotated content and the splash image.
 */
public abstract class ActivitySplashBinding extends ViewDataBinding {

    public final RotationLayout rotationText;
    public final ImageViewRecyclable splashImage;

    protected ActivitySplashBinding(Object localComponent, View root, int localFieldId,
                                    RotationLayout rotationText, ImageViewRecyclable splashImage) {
        super(localComponent, root, localFieldId);
        this.rotationText = rotationText;
        this.splashImage = splashImage;
    }
}
