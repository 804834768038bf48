package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.melrizo.player.view.main.KioskView;
import com.melrizo.player.view.splitscreen.SplitScreenView;

/**
 * Base for the split-screen layout: the zone view and the kiosk overlay above it.
 */
public abstract class SplitScreenBinding extends ViewDataBinding {

    public final KioskView kioskView;
    public final SplitScreenView splitScreenView;

    protected SplitScreenBinding(Object localComponent, View root, int localFieldId, KioskView kioskView, SplitScreenView splitScreenView) {
        super(localComponent, root, localFieldId);
        this.kioskView = kioskView;
        this.splitScreenView = splitScreenView;
    }
}
