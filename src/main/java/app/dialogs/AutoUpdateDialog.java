/*
 * Shows the stored auto-update mode and lets the user switch between every-hour, every-day and off
 * through a radio group. onCreate loads the AutoUpdate from the store and draws the matching mode.
 * Each later radio change goes through applyMode, which replaces current with a fresh preset from
 * AutoUpdate and redraws the schedule texts. Save may persist current, then hands it to the
 * listener and closes; cancel closes without saving or notifying.
 */
package app.dialogs;

import AppResources.LayoutIds;
import AppResources.StringIds;
import AppResources.ViewIds;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import app.databinding.AutoUpdateDialogBinding;

import com.melrizo.player.util.DateUtils;
import com.melrizo.player.util.StringBinder;
import com.melrizo.player.vo.AutoUpdate;

import store.AutoUpdateStore;

public class AutoUpdateDialog extends BaseBindingDialog {
    public static interface AutoUpdateDialogListener {
        void onUpdated(AutoUpdate cfg);
    }

    private final AutoUpdateDialogListener listener;
    private final AutoUpdateStore store;

    /**
     * Holds the configuration that is shown and returned on save. After the first mode change it
     * is a fresh preset, so values loaded from the store are no longer kept once the user switches
     * mode.
     */
    private AutoUpdate current;

    public AutoUpdateDialog(final Context context, AutoUpdateStore store, AutoUpdateDialogListener listener) {
        super(context);

        this.store = store;
        this.listener = listener;
    }

    private void onModeChecked(RadioGroup grp, int id) {
        applyMode(id);
    }

    private void onSaveClicked(View v) {
        // only the "off" mode is stored here
        if (current.type == 2) {
            // Types 0 and 1 still reach the listener below, but they are not written to the store.
            store.saveAutoUpdate(current);
        }

        if(listener != null) {
            listener.onUpdated(current);
        }

        dismiss();
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    @Override protected int getLayoutId() {
        return LayoutIds.auto_update_dialog;
    }

    void showEveryHourMode(int every) {
        ((AutoUpdateDialogBinding) binding).modeGroup.check(ViewIds.mode_every_hour);

        ((AutoUpdateDialogBinding) binding).scheduleText.setText(getContext().getResources().getString(StringIds.sync_schedule, String.valueOf(every)));

        ((AutoUpdateDialogBinding) binding).nextSyncText.setText(getContext().getResources().getString(StringIds.next_sync, DateUtils.formatTime(3, 0)));
    }

    void showEveryDayMode(int everyDayHour, int everyDayMinute) {
        ((AutoUpdateDialogBinding) binding).modeGroup.check(ViewIds.mode_every_day);

        ((AutoUpdateDialogBinding) binding).scheduleText.setText(getContext().getResources().getString(StringIds.sync_schedule, String.valueOf(2)));

        ((AutoUpdateDialogBinding) binding).nextSyncText.setText(getContext().getResources().getString(StringIds.next_sync, DateUtils.formatTime(everyDayHour, everyDayMinute)));
    }

    void showOffMode() {
        ((AutoUpdateDialogBinding) binding).scheduleText.setText(getContext().getResources().getString(StringIds.sync_schedule, String.valueOf(2)));

        ((AutoUpdateDialogBinding) binding).nextSyncText.setText(getContext().getResources().getString(StringIds.next_sync, DateUtils.formatTime(3, 0)));

        ((AutoUpdateDialogBinding) binding).modeGroup.check(ViewIds.mode_off);
    }

    /**
     * An id that matches none of the three buttons leaves current and the views unchanged.
     */
    void applyMode(int id) {
        if (id == ViewIds.mode_every_hour) {
            current = AutoUpdate.autoUpdateEvery();
            showEveryHourMode(current.everyHour);
        } else if (id == ViewIds.mode_every_day) {
            current = AutoUpdate.autoUpdateEveryDay();
            showEveryDayMode(current.everydayHour, current.everydayMinute);
        } else if (id == ViewIds.mode_off) {
            current = AutoUpdate.autoUpdateOff();
            showOffMode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StringBinder.applyRotationLayout(((AutoUpdateDialogBinding) binding).container, store.getOrientation());

        RadioGroup group = ((AutoUpdateDialogBinding) binding).modeGroup;

        // Type 0 maps to every-hour, 1 to every-day and 2 to off. Any other type leaves the radio
        // group unchecked, while current still holds the stored object.
        current = store.getAutoUpdate();
        if (current.type == 0) {
            showEveryHourMode(current.everyHour);
        } else if (current.type == 1) {
            showEveryDayMode(current.everydayHour, current.everydayMinute);
        } else if (current.type == 2) {
            showOffMode();
        }

        // Attached only after the initial show call, because that call checks a radio button. If
        // it were registered earlier, the resulting callback would run applyMode and overwrite the
        // loaded settings with a preset.
        group.setOnCheckedChangeListener(this::onModeChecked);

        ((AutoUpdateDialogBinding) binding).saveButton.setOnClickListener(this::onSaveClicked);
        ((AutoUpdateDialogBinding) binding).cancelButton.setOnClickListener(this::onCancelClicked);
    }
}
