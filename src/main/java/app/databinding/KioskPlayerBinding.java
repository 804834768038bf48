/*
 * Base binding for the kiosk player screen: it holds the content and overlay frames, the
 * constraint container, the progress bar, the navigation layout and the view model.
 * KioskPlayerBindingImpl fills these views from the mapped view array and implements setViewModel,
 * which makes the progress bar follow the model's loading flag.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.melrizo.player.view.kioskplayer.KioskNavLayout;
import com.melrizo.player.view.kioskplayer.KioskPlayerViewModel;

public abstract class KioskPlayerBinding extends ViewDataBinding {

    public final FrameLayout contentFrame;
    public final ConstraintLayout layoutContainer;
    public final ProgressBar progressBar;
    public final KioskNavLayout navLayout;
    public final FrameLayout overlayFrame;
    /**
     * Set through setViewModel; may be null, in which case the progress bar is hidden.
     */
    protected KioskPlayerViewModel viewModel;

    /**
     * The container argument is stored as layoutContainer.
     */
    protected KioskPlayerBinding(Object localComponent, View root, int localFieldId, FrameLayout contentFrame, ConstraintLayout container, ProgressBar progressBar, KioskNavLayout navLayout, FrameLayout overlayFrame) {
        super(localComponent, root, localFieldId);
        this.contentFrame = contentFrame;
        layoutContainer = container;
        this.progressBar = progressBar;
        this.navLayout = navLayout;
        this.overlayFrame = overlayFrame;
    }

    public abstract void setViewModel(@Nullable KioskPlayerViewModel vm);
}
