package com.melrizo.player.view.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Trigger content: a sensor payload that matches a rule of the device's sensor asset
 * shows the rule's content for the trigger's duration, then the device's own content returns.
 */
@RunWith(RobolectricTestRunner.class)
public class TriggerTest extends MainScreenTestBase {
    private static final String SENSOR_ASSET = "{\"_id\":\"asset-sensor\",\"name\":\"Sensor\",\"type\":\"app\",\"appType\":\"sensor\","
            + "\"triggerRules\":[{\"id\":\"rule-1\",\"startTime\":\"00:00\",\"endTime\":\"23:59\",\"rrule\":\"RRULE:FREQ=DAILY\","
            + "\"event\":\"motion\",\"value\":\"motion\",\"currentType\":\"asset\",\"currentAssetId\":\"asset-web\"}]}";
    /** The sensor asset with a stop rule, and a least duration of 20 s. */
    private static final String STOPPING_ASSET = SENSOR_ASSET.replace("asset-sensor", "asset-sensor-stop")
            .replace("\"triggerRules\":[", "\"triggerLeastDuration\":20,\"triggerRules\":[{\"id\":\"rule-stop\",\"startTime\":\"00:00\","
                    + "\"endTime\":\"23:59\",\"rrule\":\"RRULE:FREQ=DAILY\",\"event\":\"motion\",\"value\":\"stop\",\"currentType\":\"stopPlaying\"},");

    @Override
    protected File serverData() throws Exception {
        return dataWith("assets/asset-sensor.json", SENSOR_ASSET, "assets/asset-sensor-stop.json", STOPPING_ASSET);
    }

    private final TestScheduler clock = new TestScheduler();

    // JUnit runs this before the base class's teardown.
    @After
    public void resetClock() {
        RxJavaPlugins.reset();
    }

    /** The paired device's sensor controller once it has its rules; the clock then runs the triggers' timers. */
    private MainViewModel startSensor(String assetId) throws Exception {
        MainViewModel viewModel = startPaired(Map.of("sensorAssetId", assetId));
        waitFor(() -> shownAsset().contains("Sample playlist"));
        waitFor(() -> viewModel.standaloneController.isActive());
        // the rules are read from the stand-in once the poll has run
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        return viewModel;
    }

    /** A payload, and the rule checks it starts, between the clock and the main thread. */
    private void send(MainViewModel viewModel, String payload) {
        viewModel.serialSettings.onData(payload);
        for (int step = 0; step < 5; step++) {
            clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void matchingSensorPayloadShowsTheRuleContentForItsDuration() throws Exception {
        MainViewModel viewModel = startSensor("asset-sensor");
        send(viewModel, "nothing");
        assertTrue(shownAsset().contains("Sample playlist"));

        viewModel.serialSettings.onData("motion");
        waitFor(() -> {
            clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
            return shownAsset().contains("Sample web page");
        });
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        waitFor(() -> shownAsset().contains("Sample playlist"));
    }

    @Test
    public void contentTriggeredAgainAfterAStopStillEndsAfterItsDuration() throws Exception {
        MainViewModel viewModel = startSensor("asset-sensor-stop");
        viewModel.serialSettings.onData("motion");
        waitFor(() -> {
            clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
            return shownAsset().contains("Sample web page");
        });
        send(viewModel, "stop");
        send(viewModel, "motion");
        clock.advanceTimeBy(120, TimeUnit.SECONDS);
        waitFor(() -> shownAsset().contains("Sample playlist"));
    }
}
