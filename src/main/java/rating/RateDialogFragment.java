/*
 * A DialogFragment whose whole dialog is an AlertDialog built in onCreateDialog; newInstance takes
 * no arguments, so nothing is put in the fragment's arguments bundle.
 */
package rating;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.melrizo.player.R;

/**
 * Asks after a passed connectivity check whether it helped; either answer closes it.
 */
public class RateDialogFragment extends DialogFragment {

    public static RateDialogFragment newInstance() {
        return new RateDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireContext throws when the fragment is not attached; both buttons get null
        // listeners, so a press only dismisses the dialog and runs no callback.
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.dialog_yes, null)
                .setNegativeButton(R.string.dialog_no, null)
                .create();
    }
}
