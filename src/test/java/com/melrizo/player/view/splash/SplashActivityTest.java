/*
 * Launches SplashActivity under Robolectric with RxJava's computation and io schedulers routed to
 * one TestScheduler, so countdowns and delays move only when a test advances that clock.
 * Main-thread work runs at once on the trampoline. Each test sets flags in App preferences,
 * launches the activity and answers its storage permission request through allow. It then steps
 * the clock and reads the next started activity from the shadow. The flags set before launch
 * select the launch-delay path, the countdown dialog or the access-code prompt.
 */
package com.melrizo.player.view.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import AppResources.ViewIds;

import com.melrizo.player.App;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.view.video.WebVideoPlayerActivity;

import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * One virtual clock shared by computation and io work; nothing scheduled on it runs until
     * advanceTimeBy.
     */
    private final TestScheduler time = new TestScheduler();

    @Before
    public void setUp() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        RxJavaPlugins.setIoSchedulerHandler(s -> time);
        // The trampoline runs main-thread work right away on the calling thread, so results are
        // visible as soon as the clock has advanced.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // Robolectric's keyguard answers a dismiss request with no callback only while locked.
        shadowOf((KeyguardManager) App.getInstance().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        // A device has its primary external storage, which the storage-permission check reads.
        ShadowEnvironment.addExternalDir("storage");
    }

    @After
    public void tearDown() {
        // Restores the real schedulers so later tests are not left on this clock.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private SplashActivity launch(Intent intent) {
        // setup creates, starts and resumes the activity; idling afterwards runs posted work such
        // as the permission request or a dialog.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Answers the splash's permission request, the activity it started, as the user allowing it. */
    private static void allow(SplashActivity splash) {
        // The permission request appears as a started activity with the request-permissions
        // action; if the splash asked for nothing, this check fails.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // A new int array is all zeros, which equals PERMISSION_GRANTED for each permission asked.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    @Test
    public void afterTheFirstRunTheSplashAsksForStorageThenWaitsTheLaunchDelayAndGoesHome() {
        // First-time set to true together with a launch delay of 5 puts the splash on the delayed
        // path.
        App.getInstance().preferences.setFirstTime(true);
        SplashActivity splash = launch(new Intent().putExtra("DELAY_TIME_KEY", 5));
        List<String> asked = Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        assertTrue(asked.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Nothing goes on until the user answers.
        time.advanceTimeBy(10, TimeUnit.SECONDS);
        allow(splash);
        // After permission is granted, 4 s start nothing; the fifth second starts MainActivity and
        // finishes the splash, matching the delay of 5.
        time.advanceTimeBy(4, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        time.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onAFirstRunTheCountdownGoesHomeAtZeroAndConfirmPlaysTheVideo() {
        // With no flags set, a countdown dialog shows after permission; 13 s start nothing and the
        // 14th starts MainActivity and dismisses the dialog.
        SplashActivity splash = launch(new Intent());
        allow(splash);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        time.advanceTimeBy(13, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        time.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A second launch confirms instead, which starts the web video player with the video's URL
        // in the path extra.
        SplashActivity again = launch(new Intent());
        allow(again);
        again.onConfirm();
        Intent video = shadowOf(again).getNextStartedActivity();
        assertEquals(WebVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://player.vimeo.com/video/230293189?autoplay=1", video.getStringExtra("PATH_VIDEO_KEY"));
    }

    @Test
    public void aWrongAccessCodeClearsTheFieldAndTheFourthClosesTheSplash() {
        // With the access-code flag on, the splash opens an alert dialog asking for a code.
        App.getInstance().preferences.setAccessCode(true);
        SplashActivity splash = launch(new Intent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = dialog.findViewById(ViewIds.confirmation_password_input);
        // Each of three wrong codes clears the field and keeps the splash open; the fourth
        // finishes it, and the access-code flag stays set.
        for (int attempt = 1; attempt <= 3; attempt++) {
            input.setText("wrong");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals("", input.getText().toString());
            assertFalse(splash.isFinishing());
        }
        input.setText("wrong");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(splash.isFinishing());
        assertTrue(App.getInstance().preferences.isAccessCode());
    }
}
