/*
 * Base binding for a block whose auto-fitting text view is exposed as text, with a MainViewModel
 * set through setViewModel; MainTextBindingImpl supplies the rest.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melrizo.player.view.main.MainViewModel;

import me.grantland.widget.AutofitTextView;

public abstract class MainTextBinding extends ViewDataBinding {

    public final AutofitTextView text;
    protected MainViewModel viewModel;

    protected MainTextBinding(Object localComponent, View root, int localFieldId, AutofitTextView txt) {
        super(localComponent, root, localFieldId);
        this.text = txt;
    }

    public abstract void setViewModel(@Nullable MainViewModel viewModel);

}
