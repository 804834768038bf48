/*
 * Shows a dialog whose fields can change before or after it appears. The constructors and update
 * store the message, link and progress, and showValues copies them onto the views. onCreate wires
 * the buttons and calls showValues once. update redraws only when binding is non-null; before
 * that, the stored values wait for onCreate. The exit button's visibility is read only in
 * showValues, so a listener set after the dialog is shown appears on the next update.
 */
package dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.dialogs.BaseBindingDialog;

import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.util.StringBinder;

import databinding.DialogMessageBindingImpl;

/**
 * A message with an OK button. The long form adds a link line and a spinner while progress is
 * true; an exit button shows once an exit listener is set. update changes an open dialog in place.
 */
public class MessageDialog extends BaseBindingDialog {
    private String message;
    private String link;
    private boolean progress;
    private Runnable exitListener;

    public MessageDialog(Context context, String message) {
        this(context, message, null, false);
    }

    public MessageDialog(Context context, String message, String link, boolean progress) {
        super(context);
        this.message = message;
        this.link = link;
        this.progress = progress;
    }

    public void setOnExitListener(Runnable exitListener) {
        this.exitListener = exitListener;
    }

    public void update(String message, String link, boolean progress) {
        this.message = message;
        this.link = link;
        this.progress = progress;
        if (binding != null) {
            showValues();
        }
    }

    private void showValues() {
        DialogMessageBindingImpl views = (DialogMessageBindingImpl) binding;
        views.messageText.setText(message);
        views.linkText.setText(link);
        // An empty or null link hides the line instead of leaving a blank gap.
        views.linkText.setVisibility(TextUtils.isEmpty(link) ? View.GONE : View.VISIBLE);
        views.progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
        views.exitButton.setVisibility(exitListener != null ? View.VISIBLE : View.GONE);
    }

    /**
     * The dialog is dismissed before the listener runs. The button is visible only if exitListener
     * was non-null at the last showValues.
     */
    private void onExitClicked(View v) {
        dismiss();
        exitListener.run();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DialogMessageBindingImpl views = (DialogMessageBindingImpl) binding;
        // The rotation comes from the app preferences, not from a constructor argument.
        StringBinder.applyRotationLayout(views.container, App.getInstance().preferences.getRotation());
        views.closeButton.setOnClickListener(v -> dismiss());
        views.exitButton.setOnClickListener(this::onExitClicked);
        showValues();
    }
}
