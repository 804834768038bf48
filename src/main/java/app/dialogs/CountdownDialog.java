/*
 * Yes/no or skip prompt whose main button shows a seconds counter. The dialog does not count down
 * by itself; a caller drives the number through updateCountdown. skipMode picks the labels and
 * message: skip mode shows OK, SKIP (15s) and a fixed question, otherwise NO, YES (45s) and the
 * countdown_message string. The close button reports onConfirm and the countdown button reports
 * onSkip, each before dismissing.
 */
package app.dialogs;

import AppResources.LayoutIds;
import AppResources.StringIds;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.databinding.CountdownDialogBinding;

import com.melrizo.player.util.StringBinder;

public class CountdownDialog extends BaseBindingDialog {
    public static interface CountdownDialogListener {
        void onConfirm();
        void onSkip();
    }

    private CountdownDialogListener listener;
    private boolean skipMode;

    /**
     * Kept to resolve the countdown_message string in onCreate.
     */
    private Context context;
    private String message;

    public CountdownDialog(Context context, boolean skipMode, CountdownDialogListener listener, String message) {
        super(context);
        this.skipMode = skipMode;
        this.listener = listener;

        this.context = context;
        this.message = message;
    }

    private void onConfirmClicked(View view) {
        // listener is used without a null check, so a non-null listener must be given before
        // either button is pressed.
        listener.onConfirm();
        dismiss();
    }

    private void onSkipClicked(View view) {
        listener.onSkip();
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.countdown_dialog;
    }

    /**
     * Needs binding, so it may only be called after onCreate. Example: t = 12 shows SKIP (12s) in
     * skip mode and YES (12s) otherwise.
     */
    public void updateCountdown(int t) {
        if (skipMode) {
            ((CountdownDialogBinding) binding).countdownButton.setText(String.format("SKIP (%ss)", t));
        } else {
            ((CountdownDialogBinding) binding).countdownButton.setText(String.format("YES (%ss)", t));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StringBinder.applyRotationLayout(((CountdownDialogBinding) binding).container, this.message);
        if (skipMode) {
            ((CountdownDialogBinding) binding).closeButton.setText("OK");
            ((CountdownDialogBinding) binding).countdownButton.setText("SKIP (15s)");
            ((CountdownDialogBinding) binding).messageText.setText("Learn how to get started ?");
        } else {
            ((CountdownDialogBinding) binding).closeButton.setText("NO");
            ((CountdownDialogBinding) binding).countdownButton.setText("YES (45s)");
            ((CountdownDialogBinding) binding).messageText.setText(context.getString(StringIds.countdown_message));
        }

        ((CountdownDialogBinding) binding).countdownButton.requestFocus();
        ((CountdownDialogBinding) binding).countdownButton.setFocusableInTouchMode(true);
        ((CountdownDialogBinding) binding).closeButton.setOnClickListener(this::onConfirmClicked);
        ((CountdownDialogBinding) binding).countdownButton.setOnClickListener(this::onSkipClicked);
    }
}
