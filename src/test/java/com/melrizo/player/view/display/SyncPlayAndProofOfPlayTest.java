package com.melrizo.player.view.display;

import static org.junit.Assert.assertEquals;

import com.melrizo.player.App;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceData;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.Options;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Sync play: players on the shared time show the slide at that time modulo the cycle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SyncPlayAndProofOfPlayTest extends DisplayTestBase {

    private static DisplayData syncPlaylist() {
        Device device = new Device();
        device._id = "device-test";
        device.syncPlay = true;
        DisplayData data = playlist(new Options(), image("a", 2), image("b", 2), image("c", 2));
        data.deviceData = DeviceData.fromDevice(device);
        return data;
    }

    @Test
    public void twoPlayersOnSyncPlayShowTheSameSlideForTheSameSharedTime() throws Exception {
        // the players' timers run on the real clock, which is the shared time here
        RxJavaPlugins.reset();
        try {
            DisplayFragment first = show(syncPlaylist());
            Thread.sleep(1_300);
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            DisplayFragment second = show(syncPlaylist());

            for (int check = 0; check < 3; check++) {
                // in the middle of a 2 s slide of the 6 s cycle
                waitFor(() -> Math.abs(App.getInstance().getTrueTimeMillis() % 2_000 - 1_000) < 300);
                String expected = new String[]{"a", "b", "c"}[(int) (App.getInstance().getTrueTimeMillis() % 6_000 / 2_000)];
                assertEquals(expected, slideName(first));
                assertEquals(expected, slideName(second));
                Thread.sleep(1_000);
            }
        } finally {
            // the players' real-clock timers end with the test
            Schedulers.shutdown();
            Schedulers.start();
        }
    }
}
