/*
 * Prepares each test with a saved device and a server config that points at a ContentServer,
 * started once per class on a free port. It then restarts the App so the config is read, and
 * builds MainActivity. Rx computation work runs on a TestScheduler: show and open put display data
 * on screen, and advance moves the main looper and that scheduler by the same amount. waitFor, by
 * contrast, lets real threads run until a wall-clock deadline. setUp must run before any helper
 * touches activity, and tearDown destroys the activity and resets the Rx hooks.
 */
package com.melrizo.player.view.display;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.vo.ApiServer;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceData;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.Options;
import com.melrizo.player.vo.Playlists;
import com.melrizo.player.vo.Size;
import com.melrizo.player.vo.WSServer;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;
import stubs.server.ContentServer;

/**
 * Plays display data in the main screen, with files from the content-server stand-in and the
 * player's timers on a test clock.
 */
public abstract class DisplayTestBase {
    /**
     * Shared by all tests of a class: started before the first and stopped after the last.
     */
    protected static ContentServer server;
    /**
     * Each test instance gets a fresh clock, which setUp installs as the computation scheduler.
     */
    protected final TestScheduler clock = new TestScheduler();
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the server pick a free port, and its files come from stubs/server/data
        // relative to the working directory.
        server = new ContentServer(0, new File("stubs/server/data")).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // From here on, every computation scheduler lookup returns the test clock, so Rx timers
        // fire only when advance moves it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        App app = App.getInstance();
        Device device = new Device();
        device._id = "device-test";
        // blockingGet waits for the save, so the device is stored before the app restarts.
        app.autoUpdateStore.saveDevice(device).blockingGet();
        DeviceConfig config = new DeviceConfig();
        config.fileCdnURL = server.url();
        ApiServer api = new ApiServer();
        api.url = server.url();
        // API, file and web-socket settings all name the one server, so every request lands on it.
        api.factor = 100;
        config.apis = java.util.Collections.singletonList(api);
        config.wss = java.util.Collections.singletonList(new WSServer(server.url(), "/ws", 100));
        app.autoUpdateStore.saveDeviceConfig(config);
        // The app reads its server setting when it starts: start it again with the setting saved.
        app.onCreate();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // The window goes with the activity: a late frame must not run into the next test's setup.
        controller.pause().stop().destroy();
        // Removes the scheduler handler so the next test installs its own clock.
        RxJavaPlugins.reset();
    }

    /**
     * Id and name are the same, so the slide name a test reads is the asset id.
     */
    protected static Assets asset(String id, String type, String fileType, String key, double seconds) {
        Assets asset = new Assets();
        asset._id = id;
        asset.name = id;
        asset.type = type;
        asset.fileType = fileType;
        asset.aWSS3ID = key;
        asset.duration = seconds;
        return asset;
    }

    protected static Assets image(String id) {
        // Every image uses the sample.png key and lasts 5 s unless a duration is given.
        return image(id, 5);
    }

    protected static Assets image(String id, double seconds) {
        return asset(id, "file", "image", "sample.png", seconds);
    }

    protected static DisplayData playlist(Options options, Assets... assets) {
        Playlists playlist = new Playlists();
        playlist._id = "playlist-test";
        playlist.name = "Test playlist";
        playlist.options = options;
        playlist.assets = Arrays.asList(assets);
        DisplayData data = new DisplayData();
        // Tests may change fields of this device data before showing it, as the playback tests do.
        data.deviceData = DeviceData.fromLocal();
        data.currentType = "playlist";
        data.currentPlaylistId = playlist._id;
        data.playlist = playlist;
        data.percentSize = new Size(100, 100);
        // A 960×540 zone at 100 % size, matching the screen qualifiers the test classes configure.
        data.size = new Size(960, 540);
        return data;
    }

    /**
     * Shows the data the way the main screen shows content, and waits until it plays.
     */
    protected DisplayFragment show(DisplayData data) {
        DisplayFragment shown = open(data);
        // until the whole plan is built: the download status overlay hides then
        waitFor(() -> !slideName(shown).isEmpty() && !shown(shown.getView().findViewById(R.id.statusText)));
        return shown;
    }

    protected DisplayFragment open(DisplayData data) {
        activity.showContent(false, data, null);
        idle();
        DisplayFragment fragment = null;
        // If several DisplayFragments are added, the last one in the list wins; null if there are
        // none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DisplayFragment && f.isAdded()) {
                fragment = (DisplayFragment) f;
            }
        }
        return fragment;
    }

    protected static String slideName(DisplayFragment fragment) {
        String name = fragment.getPlayerName();
        // Keeps the text after "screen: ", so "...screen: a" gives "a"; if the marker is missing,
        // indexOf is -1 and the substring starts at index 7.
        return name.substring(name.indexOf("screen: ") + "screen: ".length());
    }

    protected static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }

    protected static Fragment currentSlide(DisplayFragment display) {
        for (Fragment f : display.getChildFragmentManager().getFragments()) {
            // The resumed child is the slide on screen; null if no child is resumed.
            if (f.isResumed()) {
                return f;
            }
        }
        return null;
    }

    /**
     * Moves the Android clock and the timers' clock on together.
     */
    protected void advance(long millis) {
        // The looper moves first, then the Rx clock, then idle runs whatever the Rx timers posted
        // to the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        clock.advanceTimeBy(millis, TimeUnit.MILLISECONDS);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets background work (downloads, the player) run in real time until the condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // 20 s wall-clock deadline; each turn runs 20 ms of looper time and sleeps 20 ms of real
        // time so background threads make progress.
        long end = System.currentTimeMillis() + 20_000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
