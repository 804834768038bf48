package com.melrizo.player.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.view.base.PlayerFragment;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.vo.ApiServer;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.WSServer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import player.ChannelFragment;
import stubs.server.ContentServer;

/**
 * Schedules (issue 9): an operational schedule item of the device record served by the stand-in
 * is in force only inside its recurrence window; while it is, its power-off screen plays instead
 * of the content. Started as MainScreenTest starts the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleWindowTest {
    private final ContentServer server = new ContentServer(0, new File("stubs/server/data")).start();
    private final App app = (App) RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        ApiServer api = new ApiServer();
        api.url = server.url();
        api.factor = 100;
        DeviceConfig config = new DeviceConfig();
        config.apis = Collections.singletonList(api);
        config.wss = Collections.singletonList(new WSServer(server.url(), "/ws", 100));
        app.autoUpdateStore.saveDeviceConfig(config);
        app.onCreate();
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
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
        waitFor(() -> content() instanceof ChannelFragment);
        server.pair(uuid, Map.of("scheduleOps", powerOff(days[(today + 1) % 7])));
        waitFor(() -> content() instanceof PlayerFragment);
    }

    private Fragment content() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.playerContainer);
    }
}
