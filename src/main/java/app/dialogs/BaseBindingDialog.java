/*
 * Base for the dialogs here: subclasses give a layout id, and onCreate inflates it through data
 * binding into binding on a titleless, transparent window. binding stays null until onCreate, and
 * subclasses cast it to their generated binding class, which must match getLayoutId.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

abstract public class BaseBindingDialog extends Dialog {
    protected ViewDataBinding binding;

    public BaseBindingDialog(final Context context) {
        super(context);
    }

    abstract protected int getLayoutId();

    @Override
    public void dismiss() {
        super.dismiss();

        setOnCancelListener(null);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView below, because Android rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getWindow() != null) {
            // ColorDrawable(0) is fully transparent, so only the inflated layout is drawn.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        binding = DataBindingUtil.inflate(
            LayoutInflater.from(getContext()),
            getLayoutId(),
            null,
            false
        );

        setContentView(binding.getRoot());
    }
}
