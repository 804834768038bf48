/*
 * Drives the main screen against the content server with schedules built from the current time.
 * Each test waits for the app to register its UUID, pairs the device with new server data, then
 * polls what the screen shows. Operational items are weekly power-off rules whose windows are
 * written as UTC ISO strings, while the content schedule is written into the server data before
 * the main screen starts. The weekday, every-other-week and across-midnight cases all depend on
 * the JVM default time zone, which the last test changes and then restores.
 */
package com.melrizo.player.util;

import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.melrizo.player.R;
import com.melrizo.player.view.base.PlayerFragment;
import com.melrizo.player.view.main.MainScreenTestBase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.player.ui.ClockOverlayFragment;

/**
 * Schedules of the device record served by the stand-in: an operational schedule item is in force
 * only inside its recurrence window, and while it is, its power-off screen (the clock overlay
 * with the screen's name) plays instead of the content; a content schedule
 * shows each item from its start.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleWindowTest extends MainScreenTestBase {
    @Before
    public void startMainScreen() {
        // Every test reads what the main screen shows, so it is started before each one.
        start();
    }

    /** Two items of a content schedule: the sample playlist until 20 s from now, then the web page. */
    @Override
    protected File serverData() throws Exception {
        // Times are taken from the wall clock when the data is built, so item-1 has already begun
        // and item-2 begins 20 s later, while nextContentScheduleItemShowsAtItsStart is still
        // waiting for it.
        long now = System.currentTimeMillis();
        String items = "[" + scheduleItem("item-1", now - 3_600_000L, now + 20_000L, "\"playlistId\":\"playlist-sample\"")
                + "," + scheduleItem("item-2", now + 20_000L, now + 3_600_000L, "\"assetId\":\"asset-web\"") + "]";
        return dataWith("schedules/schedule-test.json", items);
    }

    private static String scheduleItem(String id, long start, long end, String content) {
        // The item type follows the content key: a playlistId gives "playlist", anything else
        // gives "asset".
        String type = content.contains("playlistId") ? "playlist" : "asset";
        // Instant.toString writes ISO-8601 in UTC, e.g. 20_000 ms gives 1970-01-01T00:00:20Z, so
        // the default time zone does not change these strings.
        return "{\"_id\":\"" + id + "\",\"type\":\"" + type + "\"," + content + ",\"repeat\":\"none\",\"range\":{\"startDate\":\""
                + Instant.ofEpochMilli(start) + "\",\"endDate\":\"" + Instant.ofEpochMilli(end) + "\"}}";
    }

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since SUNDAY is 1 and SATURDAY is 7.
     */
    private static final String[] DAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    /**
     * Local midnight of today in the default time zone as it stands at the moment of the call.
     */
    private static Calendar midnight() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return midnight;
    }

    /** A power-off item weekly on the weekday (SU..SA), its window from start to end. */
    private static List<Map<String, Object>> powerOff(String day, long start, long end) {
        // Formats in UTC so the strings name the same instants whatever the default zone is;
        // milliseconds are dropped.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> range = Map.of("startDate", iso.format(new Date(start)), "endDate", iso.format(new Date(end)));
        // The id is built from the day string, so an INTERVAL suffix ends up in the id too.
        return List.of(Map.of("_id", "ops-" + day, "repeat", "RRULE:FREQ=WEEKLY;BYDAY=" + day, "range", range,
                "feature", Map.of("isEnablePowerOff", true, "powerOff", true)));
    }

    /** The device's UUID, once the app has registered it. */
    private String registeredUuid() throws InterruptedException {
        // Polls until both the device request and its UUID exist, because pairing needs that UUID.
        waitFor(() -> app.autoUpdateStore.getDeviceRequest() != null && app.autoUpdateStore.getDeviceRequest().UUID != null);
        return app.autoUpdateStore.getDeviceRequest().UUID;
    }

    @Test
    public void scheduledItemIsInForceOnlyInsideItsRecurrenceWindow() throws Exception {
        String uuid = registeredUuid();
        // For example, Tuesday is DAY_OF_WEEK 3, which gives index 2 and "TU".
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        long start = midnight().getTimeInMillis();
        // The window runs from local midnight to an hour from now, so the present lies inside it
        // on today's weekday.
        long end = System.currentTimeMillis() + 3_600_000L;

        assertNotNull(server.pair(uuid, Map.of("scheduleOps", powerOff(DAYS[today], start, end))));
        waitFor(() -> shownContent() instanceof ClockOverlayFragment);
        TextView clock = controller.get().findViewById(R.id.clockText);
        // The overlay must be visible and carry the screen's name before the rule is moved.
        waitFor(() -> clock.isShown() && clock.getText().toString().contains("Sample screen"));
        // Moving the rule to the next weekday, where (today + 1) % 7 wraps Saturday to Sunday,
        // takes the present out of the window and playback returns.
        server.pair(uuid, Map.of("scheduleOps", powerOff(DAYS[(today + 1) % 7], start, end)));
        waitFor(() -> shownContent() instanceof PlayerFragment);
    }

    @Test
    public void everyOtherWeekItemRestsInItsOffWeek() throws Exception {
        String uuid = registeredUuid();
        // INTERVAL=2 after the weekday makes the rule repeat every second week.
        String day = DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] + ";INTERVAL=2";
        Calendar start = midnight();
        // The window length is taken before start moves, so each range covers midnight to an hour
        // from now on its own start day.
        long window = System.currentTimeMillis() + 3_600_000L - start.getTimeInMillis();
        // A start one week back puts this week in the rule's off week, so the content plays.
        start.add(Calendar.DATE, -7);

        assertNotNull(server.pair(uuid, Map.of("scheduleOps", powerOff(day, start.getTimeInMillis(), start.getTimeInMillis() + window))));
        waitFor(() -> shownAsset().contains("Sample playlist"));
        // Two weeks back puts this week in an on week, so the power-off overlay takes over.
        start.add(Calendar.DATE, -7);
        server.pair(uuid, Map.of("scheduleOps", powerOff(day, start.getTimeInMillis(), start.getTimeInMillis() + window)));
        waitFor(() -> shownContent() instanceof ClockOverlayFragment);
    }

    @Test
    public void nextContentScheduleItemShowsAtItsStart() throws Exception {
        // Both items must show in turn: the playlist first, then the web page once item-2's start
        // has passed.
        assertNotNull(server.pair(registeredUuid(),
                Map.of("currentType", "schedule", "currentScheduleId", "schedule-test", "pollingInterval", 5)));
        waitFor(() -> shownAsset().contains("Sample playlist"));
        waitFor(() -> shownAsset().contains("Sample web page"));
    }

    @Test
    public void windowThroughMidnightStillHoldsTheScreenAtOne() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // the device's zone is one where it is 01:00 now
            long minutes = (System.currentTimeMillis() / 60_000L - 60) % 1440;
            TimeZone.setDefault(new SimpleTimeZone((int) -(minutes >= 720 ? minutes - 1440 : minutes) * 60_000, "one"));
            Calendar yesterday = midnight();
            // Two hours before today's midnight is 22:00 yesterday, so a four-hour window ends at
            // 02:00 and holds 01:00.
            yesterday.add(Calendar.HOUR_OF_DAY, -2);
            long start = yesterday.getTimeInMillis();

            // 22:00-02:00 weekly on yesterday's weekday
            String day = DAYS[yesterday.get(Calendar.DAY_OF_WEEK) - 1];
            assertNotNull(server.pair(registeredUuid(),
                    Map.of("scheduleOps", powerOff(day, start, start + 4 * 3_600_000L))));
            waitFor(() -> shownContent() instanceof ClockOverlayFragment);
        } finally {
            // Restores the zone so later tests and midnight() see the usual default again.
            TimeZone.setDefault(zone);
        }
    }
}
