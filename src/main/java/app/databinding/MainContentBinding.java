package app.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melrizo.player.view.main.AericastWebView;
import com.melrizo.player.view.main.MainViewModel;

/**
 * Base for the pairing content layout: the web view shown on tablets and the two included code
 * layouts, all bound to MainViewModel.
 */
public abstract class MainContentBinding extends ViewDataBinding {

    public final AericastWebView webView;

    public final MainTextBinding pairCodePairedBinding;

    public final MainImageTextBinding qrCodeBinding;
    protected MainViewModel viewModel;

    protected MainContentBinding(Object localComponent, View root, int localFieldId, AericastWebView webView, MainTextBinding pairCodePairedBinding, MainImageTextBinding qrCodeBinding) {
        super(localComponent, root, localFieldId);
        this.webView = webView;
        this.pairCodePairedBinding = pairCodePairedBinding;
        this.qrCodeBinding = qrCodeBinding;
    }

    public abstract void setViewModel(@Nullable MainViewModel viewModel);

}
