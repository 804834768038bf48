/*
 * Declares typed references to the main screen's views and its two variables.
 * ActivityMainBindingImpl maps the inflated views into these fields, implements the setters and
 * turns changes into view updates. Each setter in the subclass marks a dirty bit and requests a
 * rebind.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.databinding.MainContentBinding;

import com.melrizo.player.util.view.RotationLayout;
import com.melrizo.player.view.main.BackgroundMusicView;
import com.melrizo.player.view.main.CustomDrawerLayout;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.view.main.MainViewModel;
import com.melrizo.player.view.main.PowerByMelrizoView;

/**
 * Base for the main screen layout: the drawer with its settings list, the rotated content with the
 * pairing screen, the player container and the overlays. Variables: viewModel and activity.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {

    public final BackgroundMusicView backgroundMusicView;

    public final FrameLayout cameraPreview;

    /**
     * This is a nested binding, not a plain view. The parent must hand it the view model, its
     * lifecycle owner and its own binding pass.
     */
    public final MainContentBinding contentLayout;

    public final CustomDrawerLayout drawerLayout;

    public final ListView navigationList;

    public final FrameLayout playerContainer;

    public final PowerByMelrizoView poweredByView;

    public final RotationLayout rotationText;
    protected MainViewModel viewModel;
    protected MainActivity activity;

    /**
     * Only stores the view references. The third argument is the number of observable slots the
     * subclass tracks; ActivityMainBindingImpl passes 1.
     */
    protected ActivityMainBinding(Object localComponent, View root, int localFieldId, BackgroundMusicView backgroundMusicView, FrameLayout cameraPreview, MainContentBinding contentLayout, CustomDrawerLayout drawerLayout, ListView navigationList, FrameLayout playerContainer, PowerByMelrizoView poweredByView, RotationLayout rotationText) {
        super(localComponent, root, localFieldId);
        this.backgroundMusicView = backgroundMusicView;
        this.cameraPreview = cameraPreview;
        this.contentLayout = contentLayout;
        this.drawerLayout = drawerLayout;
        this.navigationList = navigationList;
        this.playerContainer = playerContainer;
        this.poweredByView = poweredByView;
        this.rotationText = rotationText;
    }

    /**
     * Null is accepted. ActivityMainBindingImpl then hides the offline indicator and passes null
     * on to the included pairing content.
     */
    public abstract void setViewModel(@Nullable MainViewModel viewModel);

    public abstract void setActivity(@Nullable MainActivity activity);

}
