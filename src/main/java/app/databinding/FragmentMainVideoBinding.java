package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

/**
 * Base for the inactive-account video layout; videoContainer holds the video view.
 */
public abstract class FragmentMainVideoBinding extends ViewDataBinding {

    public final FrameLayout videoContainer;

    protected FragmentMainVideoBinding(Object localComponent, View root, int localFieldId, FrameLayout videoContainer) {
        super(localComponent, root, localFieldId);
        this.videoContainer = videoContainer;
    }

}
