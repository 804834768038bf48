/*
 * Edits the hour interval of an AutoUpdate passed in by the caller, writing the new value straight
 * into that object. RangeInputFilter limits the field to 1..24. The apply button parses the field
 * into everyHour and then saves, while the save button saves the object without reading the field.
 * Saving stores the object, notifies the listener and closes the dialog.
 */
package app.dialogs;

import AppResources.LayoutIds;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import app.databinding.EveryHourDialogBinding;

import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.StringBinder;
import com.melrizo.player.vo.AutoUpdate;

import store.AutoUpdateStore;

import java.util.Objects;

public class EveryHourDialog extends BaseBindingDialog implements View.OnFocusChangeListener {
    public interface EveryHourDialogListener {
        void onUpdated(AutoUpdate cfg);
    }

    /**
     * Accepts an edit only if the old text with the new characters appended still parses as a
     * number between the bounds. With 1..24, text 2 plus a typed 4 gives 24 and is kept. Text 2
     * plus 5 gives 25, and returning empty drops that keystroke; a non-digit fails to parse and is
     * dropped too.
     */
    private static class RangeInputFilter implements InputFilter {
        private final int minValue;
        private final int maxValue;

        public RangeInputFilter(String min, String max) {
            minValue = Integer.parseInt(min);
            maxValue = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                String prefix = dest.toString();
                // The new characters are always checked as if appended at the end of the old text.
                // For a deletion, source is empty, so the old text itself is what gets checked.
                int input = Integer.parseInt(prefix + source.toString());

                if (isInRange(minValue, maxValue, input)) {
                    return null;
                }
            } catch (NumberFormatException e) {
            }

            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // The bounds may come in either order, and both ends are inclusive.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    private final EveryHourDialogListener listener;
    private final AutoUpdateStore store;
    private final AutoUpdate autoUpdate;

    public EveryHourDialog(
        final Context context,
        AutoUpdateStore store,
        AutoUpdate autoUpdate,
        EveryHourDialogListener listener
    ) {
        super(context);

        this.store = store;
        this.autoUpdate = autoUpdate;
        this.listener = listener;
    }

    private void onSaveClicked(View v) {
        save();
    }

    /**
     * Empty text, a parse failure or any other exception leaves everyHour unchanged and the dialog
     * open.
     */
    private void onEveryHourEntered(View v) {
        try {
            Editable editable = ((EveryHourDialogBinding) binding).everyHourInput.getText();
            String text = Objects.requireNonNull(editable).toString();
            if (!TextUtils.isEmpty(text)) {
                autoUpdate.everyHour = Integer.parseInt(text);
                save();
            }
        } catch (Exception ex) {
        }
    }

    private void save() {
        store.saveAutoUpdate(autoUpdate);

        if(listener != null) {
            listener.onUpdated(autoUpdate);
        }

        dismiss();
    }

    @Override protected int getLayoutId() {
        return LayoutIds.every_hour_dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After rotating the layout, the current value is put into the field before the range
        // filter is installed, so it is shown even if it lies outside 1..24.
        StringBinder.applyRotationLayout(((EveryHourDialogBinding) binding).container, store.getOrientation());

        ((EveryHourDialogBinding) binding).everyHourInput.setText(String.valueOf(autoUpdate.everyHour));
        ((EveryHourDialogBinding) binding).everyHourInput.setFilters(new InputFilter[]{new RangeInputFilter("1", "24")});
        ((EveryHourDialogBinding) binding).everyHourInput.setOnFocusChangeListener(this);

        ((EveryHourDialogBinding) binding).saveButton.setOnClickListener(this::onSaveClicked);
        ((EveryHourDialogBinding) binding).applyButton.setOnClickListener(this::onEveryHourEntered);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            DeviceUtils.hideKeyboard(v);
        }
    }
}
