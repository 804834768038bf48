/*
 * Abstract base holding the zone's views as public final fields, which a subclass fills from its
 * mapBindings slots through this constructor. The subclass also supplies setViewModel and the
 * bindings that read the protected viewModel field.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.melrizo.player.view.display.DisplayViewModel;
import com.melrizo.player.view.display.DisplayViewPager;
import com.melrizo.player.view.display.PlaybackControlNavView;
import com.melrizo.player.view.main.KioskView;

/**
 * Base for the zone layout: pager, play/pause icon, nav bar, kiosk overlay, background and the
 * download status overlay.
 */
public abstract class DisplayBinding extends ViewDataBinding {

    public final ImageView background;
    public final DownloadingStatusLayBinding downloadStatus;
    public final KioskView kioskView;
    public final AppCompatImageView overlayContainer;
    public final PlaybackControlNavView secondaryContainer;
    public final DisplayViewPager slideContainer;
    /**
     * Written by the subclass's setViewModel and read in its executeBindings; it stays null until
     * set.
     */
    protected DisplayViewModel viewModel;

    protected DisplayBinding(Object localComponent, View root, int localFieldId, ImageView background,
                             DownloadingStatusLayBinding downloadStatus, KioskView kioskView,
                             AppCompatImageView overlayContainer, PlaybackControlNavView secondaryContainer,
                             DisplayViewPager slideContainer) {
        // localFieldId is the number of observables the subclass may register.
        // FragmentDisplayBindingImpl passes 1 and registers its statusVisible flag as field 0.
        super(localComponent, root, localFieldId);
        this.background = background;
        this.downloadStatus = downloadStatus;
        // Linking the status include here means that every subclass routes the include's rebind
        // requests through itself.
        setContainedBinding(this.downloadStatus);
        this.kioskView = kioskView;
        this.overlayContainer = overlayContainer;
        this.secondaryContainer = secondaryContainer;
        this.slideContainer = slideContainer;
    }

    public abstract void setViewModel(@Nullable DisplayViewModel viewModel);
}
