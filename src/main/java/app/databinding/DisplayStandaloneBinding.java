/*
 * Keeps the standalone screen's slide container, progress bar and message text in final fields,
 * and declares a view-model setter for the subclass to implement. The model is held in the
 * protected field for the subclass's bindings to read.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.melrizo.player.view.displaystandalone.DisplayStandaloneViewModel;

/**
 * Base for the standalone layout: the slide container, the loading bar and the message text.
 */
public abstract class DisplayStandaloneBinding extends ViewDataBinding {

    public final FrameLayout slideContainer;
    public final ProgressBar progressBar;
    public final TextView messageText;
    protected DisplayStandaloneViewModel viewModel;

    protected DisplayStandaloneBinding(Object localComponent, View root, int localFieldId, FrameLayout slideContainer, ProgressBar progressBar, TextView messageText) {
        super(localComponent, root, localFieldId);
        this.slideContainer = slideContainer;
        this.progressBar = progressBar;
        this.messageText = messageText;
    }

    public abstract void setViewModel(DisplayStandaloneViewModel vm);
}
