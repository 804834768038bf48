package com.melrizo.player.view.display;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceData;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.Options;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.DatagramSocket;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sync play: players on the shared time show the slide at that time modulo the cycle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SyncPlayTest extends DisplayTestBase {

    private static Device syncDevice() {
        Device device = new Device();
        device._id = "device-test";
        device.syncPlay = true;
        return device;
    }

    private static DisplayData syncPlaylist() {
        DisplayData data = playlist(new Options(), image("a", 2), image("b", 2), image("c", 2));
        data.deviceData = DeviceData.fromDevice(syncDevice());
        return data;
    }

    private Dialog syncHostDialog() {
        activity.onItemClick(activity.findViewById(R.id.navigationList), null, -1, R.id.sync_play_option_button);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Moves the players' clock on a second at a time, for at most a minute, until the condition holds. */
    private void advanceUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            advance(1_000);
            Thread.sleep(100);
        }
    }

    @Test
    public void aPlayerPicksTheHostFoundOnTheLanAndShowsTheSameSlideAtTheSameTime() throws Exception {
        // the device registers at the stand-in and is paired there with sync play on and no content
        // of its own: the players show the test's playlist
        App app = App.getInstance();
        advanceUntil(() -> app.autoUpdateStore.getDeviceRequest() != null
                && server.device(app.autoUpdateStore.getDeviceRequest().UUID) != null);
        server.pair(app.autoUpdateStore.getDeviceRequest().UUID, Map.of("syncPlay", true, "currentType", "none"));
        advanceUntil(() -> app.autoUpdateStore.getDevice().syncPlay);
        // the players' timers run on the real clock; the players find each other on loopback
        RxJavaPlugins.reset();
        try (DatagramSocket free = new DatagramSocket(0)) {
            app.preferences.setSyncPlayPort(free.getLocalPort());
        }
        app.preferences.setSyncPlayBroadcast("127.0.0.1");
        try {
            syncHostDialog().findViewById(R.id.mode_host).performClick();
            DisplayFragment host = show(syncPlaylist());
            Thread.sleep(1_300);
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            DisplayFragment follower = show(syncPlaylist());

            RadioGroup hosts = syncHostDialog().findViewById(R.id.hostGroup);
            waitFor(() -> hosts.getChildCount() > 0);
            assertEquals("127.0.0.1", ((RadioButton) hosts.getChildAt(0)).getText().toString());
            hosts.getChildAt(0).performClick();
            idle();
            RadioGroup connected = syncHostDialog().findViewById(R.id.hostGroup);
            assertEquals("127.0.0.1 (connected)", ((RadioButton) connected.getChildAt(0)).getText().toString());

            for (int check = 0; check < 3; check++) {
                // in the middle of a 2 s slide of the 6 s cycle
                waitFor(() -> Math.abs(app.getTrueTimeMillis() % 2_000 - 1_000) < 300);
                String expected = new String[]{"a", "b", "c"}[(int) (app.getTrueTimeMillis() % 6_000 / 2_000)];
                assertEquals(expected, slideName(host));
                assertEquals(expected, slideName(follower));
                Thread.sleep(1_000);
            }
        } finally {
            // the players leave the LAN and their real-clock timers end with the test
            syncHostDialog().findViewById(R.id.mode_disabled).performClick();
            Schedulers.shutdown();
            Schedulers.start();
        }
    }
}
