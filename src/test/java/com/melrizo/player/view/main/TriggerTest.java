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

    @Override
    protected File serverData() throws Exception {
        return dataWith("assets/asset-sensor.json", SENSOR_ASSET);
    }

    // JUnit runs this before the base class's teardown.
    @After
    public void resetClock() {
        RxJavaPlugins.reset();
    }

    @Test
    public void matchingSensorPayloadShowsTheRuleContentForItsDuration() throws Exception {
        MainViewModel viewModel = startPaired(Map.of("sensorAssetId", "asset-sensor"));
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
