package com.melrizo.player.util;

import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.melrizo.player.R;
import com.melrizo.player.view.base.PlayerFragment;
import com.melrizo.player.view.main.MainScreenTestBase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.player.ui.ClockOverlayFragment;

/**
 * Schedules: an operational schedule item of the device record served by the stand-in is in force
 * only inside its recurrence window; while it is, its power-off screen (the clock overlay with the
 * screen's name) plays instead of the content. Started as MainScreenTest starts the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleWindowTest extends MainScreenTestBase {
    @Before
    public void startMainScreen() {
        start();
    }

    /** A power-off item on the weekday (SU..SA) from midnight today to an hour from now. */
    private static List<Map<String, Object>> powerOff(String day) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        Map<String, Object> range = Map.of("startDate", iso.format(midnight.getTime()),
                "endDate", iso.format(new Date(System.currentTimeMillis() + 3_600_000L)));
        return List.of(Map.of("_id", "ops-" + day, "repeat", "RRULE:FREQ=WEEKLY;BYDAY=" + day, "range", range,
                "feature", Map.of("isEnablePowerOff", true, "powerOff", true)));
    }

    @Test
    public void scheduledItemIsInForceOnlyInsideItsRecurrenceWindow() throws Exception {
        waitFor(() -> app.autoUpdateStore.getDeviceRequest() != null && app.autoUpdateStore.getDeviceRequest().UUID != null);
        String uuid = app.autoUpdateStore.getDeviceRequest().UUID;
        String[] days = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;

        assertNotNull(server.pair(uuid, Map.of("scheduleOps", powerOff(days[today]))));
        waitFor(() -> shownContent() instanceof ClockOverlayFragment);
        TextView clock = controller.get().findViewById(R.id.clockText);
        waitFor(() -> clock.isShown() && clock.getText().toString().contains("Sample screen"));
        server.pair(uuid, Map.of("scheduleOps", powerOff(days[(today + 1) % 7])));
        waitFor(() -> shownContent() instanceof PlayerFragment);
    }
}
