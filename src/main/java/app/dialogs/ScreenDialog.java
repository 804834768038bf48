/*
 * Shows four rotation options and checks the one matching the stored rotation. A new pick sends
 * that rotation's value to the listener and closes the dialog; the close button only closes.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.widget.RadioGroup;

import app.device.AppPreferences;

import com.melrizo.player.R;
import com.melrizo.player.util.StringBinder;
import com.melrizo.player.view.main.Rotation;

import databinding.DialogOrientationBindingImpl;

/**
 * Picks the screen rotation. The stored rotation is checked first; choosing another one tells
 * the listener, which stores it, and closes.
 */
public class ScreenDialog extends BaseBindingDialog {
    public interface ScreenDialogListener {
        void onNameChanged(String screenName);
        void onRefreshRequested(int delay);
    }

    /**
     * Kept in the same order as Rotation.values(): index i here stands for the rotation at index i
     * there. The two orders must match, and Rotation needs at least four values.
     */
    private static final int[] OPTION_IDS = {R.id.rotation_0, R.id.rotation_90, R.id.rotation_180, R.id.rotation_270};

    private final AppPreferences settings;
    private final ScreenDialogListener listener;

    public ScreenDialog(Context context, AppPreferences settings, ScreenDialogListener listener) {
        super(context);
        this.settings = settings;
        this.listener = listener;
    }

    /**
     * The rotation value goes out through onNameChanged, and the dialog is dismissed even when
     * checkedId matches no option.
     */
    private void onRotationChecked(RadioGroup group, int checkedId) {
        for (int i = 0; i < OPTION_IDS.length; i++) {
            if (OPTION_IDS[i] == checkedId) {
                listener.onNameChanged(Rotation.values()[i].value);
            }
        }
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_orientation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DialogOrientationBindingImpl views = (DialogOrientationBindingImpl) binding;
        String rotation = settings.getRotation();
        StringBinder.applyRotationLayout(views.container, rotation);
        for (int i = 0; i < OPTION_IDS.length; i++) {
            // Matched without regard to case; when no value matches, no button starts checked.
            if (Rotation.values()[i].value.equalsIgnoreCase(rotation)) {
                views.rotationGroup.check(OPTION_IDS[i]);
            }
        }
        // Attached only after the initial check(), so checking the stored rotation on open does
        // not reach the listener and close the dialog at once.
        views.rotationGroup.setOnCheckedChangeListener(this::onRotationChecked);
        views.closeButton.setOnClickListener(v -> dismiss());
    }
}
