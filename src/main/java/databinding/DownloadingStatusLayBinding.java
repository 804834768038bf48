package databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Base for the download status overlay: the status line, the file count and the progress bar.
 */
public abstract class DownloadingStatusLayBinding extends ViewDataBinding {

    public final TextView countText;

    public final ProgressBar progressBar;

    public final TextView statusText;

    protected DownloadingStatusLayBinding(Object localComponent, View root, int localFieldId, TextView countText, ProgressBar progressBar, TextView statusText) {
        super(localComponent, root, localFieldId);
        this.countText = countText;
        this.progressBar = progressBar;
        this.statusText = statusText;
    }

}
