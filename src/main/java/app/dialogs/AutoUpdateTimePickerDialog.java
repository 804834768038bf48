/*
 * Time picker for the every-day update time, opening on the AutoUpdate's everydayHour and
 * everydayMinute with a 12-hour display. onTimeChanged tracks the picker in pickedHour and
 * pickedMinute. onClick copies those values into the caller's AutoUpdate only for the positive
 * button, yet both buttons save the object and notify the listener.
 */
package app.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

import com.melrizo.player.vo.AutoUpdate;

import store.AutoUpdateStore;

public class AutoUpdateTimePickerDialog extends TimePickerDialog {
    public static interface TimePickerDialogListener {
        void onTimeSet(AutoUpdate autoUpdate);
    }

    private final AutoUpdateStore store;
    private final AutoUpdate autoUpdate;
    private final TimePickerDialogListener listener;

    private int pickedHour;
    private int pickedMinute;

    public AutoUpdateTimePickerDialog(Context context, AutoUpdateStore store, AutoUpdate autoUpdate, TimePickerDialogListener listener) {
        // No OnTimeSetListener is passed; button handling is done in the onClick override instead.
        super(context, null, autoUpdate.everydayHour, autoUpdate.everydayMinute, false);

        pickedHour = autoUpdate.everydayHour;
        pickedMinute = autoUpdate.everydayMinute;

        this.store = store;
        this.autoUpdate = autoUpdate;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                autoUpdate.everydayHour = pickedHour;
                autoUpdate.everydayMinute = pickedMinute;

                store.saveAutoUpdate(autoUpdate);

                if(listener != null) {
                    listener.onTimeSet(autoUpdate);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // The negative button still saves and notifies, with hour and minute as they were
                // when the dialog opened.
                store.saveAutoUpdate(autoUpdate);

                if(listener != null) {
                    listener.onTimeSet(autoUpdate);
                }
                break;
            default:
                // Other button codes return before cancel(), so the dialog stays open.
                return;
        }
        // auto-dismiss
        cancel();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        pickedHour = hourOfDay;
        pickedMinute = minute;
    }
}
