package com.melrizo.player.view.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.melrizo.player.App;
import com.melrizo.player.view.base.PlayerFragment;
import com.melrizo.player.vo.ApiServer;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.WSServer;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.ContentServer;

/**
 * Trigger content (issue 9): a sensor payload that matches a rule of the device's sensor asset
 * shows the rule's content for the trigger's duration, then the device's own content returns.
 */
@RunWith(RobolectricTestRunner.class)
public class TriggerTest {
    private static final String SENSOR_ASSET = "{\"_id\":\"asset-sensor\",\"name\":\"Sensor\",\"type\":\"app\",\"mAppType\":\"sensor\","
            + "\"triggerRules\":[{\"id\":\"rule-1\",\"startTime\":\"00:00\",\"endTime\":\"23:59\",\"rrule\":\"RRULE:FREQ=DAILY\","
            + "\"event\":\"motion\",\"value\":\"motion\",\"currentType\":\"asset\",\"currentAssetId\":\"asset-web\"}]}";
    private ContentServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        Path data = Files.createTempDirectory("sensor-data");
        try (Stream<Path> files = Files.walk(new File("stubs/server/data").toPath())) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(new File("stubs/server/data").toPath().relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to);
                }
            }
        }
        Files.write(data.resolve("assets/asset-sensor.json"), SENSOR_ASSET.getBytes(StandardCharsets.UTF_8));
        server = new ContentServer(0, data.toFile()).start();
        App app = (App) RuntimeEnvironment.getApplication();
        ApiServer api = new ApiServer();
        api.url = server.url();
        api.factor = 100;
        DeviceConfig config = new DeviceConfig();
        config.apis = Collections.singletonList(api);
        config.wss = Collections.singletonList(new WSServer(server.url(), "/ws", 100));
        app.autoUpdateStore.saveDeviceConfig(config);
        app.onCreate();
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private String shownAsset() {
        Fragment shown = controller.get().getSupportFragmentManager().findFragmentByTag("MainPlayerTag");
        return shown instanceof PlayerFragment ? ((PlayerFragment) shown).getPlayerName() : "";
    }

    @Test
    public void matchingSensorPayloadShowsTheRuleContentForItsDuration() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainViewModel viewModel = controller.get().viewModel;
        waitFor(() -> viewModel.pairingCode.get() != null);
        assertNotNull(server.pair(viewModel.pairingCode.get(), Map.of("sensorAssetId", "asset-sensor")));
        waitFor(() -> shownAsset().contains("Sample playlist"));
        waitFor(() -> viewModel.standaloneController.isActive());
        // the rules are read from the stand-in once the poll has run
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();

        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        viewModel.serialSettings.onData("nothing");
        clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownAsset().contains("Sample playlist"));

        viewModel.serialSettings.onData("motion");
        waitFor(() -> {
            clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
            return shownAsset().contains("Sample web page");
        });
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        waitFor(() -> shownAsset().contains("Sample playlist"));
    }
}
