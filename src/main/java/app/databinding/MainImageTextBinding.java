/*
 * Base binding for an icon with an auto-fitting label, tied to a MainViewModel. Both views are
 * exposed as fields, and setViewModel is left to the implementing class. MainContentBindingImpl
 * includes a binding of this type and passes the model to it.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.melrizo.player.view.main.MainViewModel;

import me.grantland.widget.AutofitTextView;

public abstract class MainImageTextBinding extends ViewDataBinding {

    public final AppCompatImageView icon;

    public final AutofitTextView label;
    protected MainViewModel viewModel;

    protected MainImageTextBinding(Object localComponent, View root, int localFieldId, AppCompatImageView icon, AutofitTextView label) {
        super(localComponent, root, localFieldId);
        this.icon = icon;
        this.label = label;
    }

    public abstract void setViewModel(@Nullable MainViewModel viewModel);

}
