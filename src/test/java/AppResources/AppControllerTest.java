/*
 * Robolectric tests of what happens after the main screen stops. The computation scheduler is
 * swapped for a virtual clock, and that clock is advanced to the preferences' keep-on-top timeout.
 * The activities the app then starts are collected. A leave-hint exit brings the player back by
 * starting MainActivity with the KEEP_ON_TOP action and then the splash. A pressed exit starts
 * nothing.
 */
package AppResources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import com.melrizo.player.App;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.view.splash.SplashActivity;
import com.melrizo.player.vo.UserExitType;

import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {
    /**
     * Time on this clock passes only when a test advances it, so the timeout fires exactly where
     * the test puts it.
     */
    private final TestScheduler time = new TestScheduler();
    private App app;

    @Before
    public void setUp() {
        // Timers on the computation scheduler run on the virtual clock. Main-thread work runs at
        // once on the calling thread.
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // Reports the draw-over-other-apps permission as granted for the whole test.
        ShadowSettings.setCanDrawOverlays(true);
        app = (App) RuntimeEnvironment.getApplication();
        // Robolectric's keyguard answers a dismiss request with no callback only while locked.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
    }

    @After
    public void tearDown() {
        // Removes the scheduler hooks so that later test classes get the real schedulers.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /**
     * The intents the player started once the main screen was left for the timeout.
     */
    private List<Intent> leaveMainScreen(UserExitType exit) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Empties the queue of started intents, so only what the timeout causes is collected
        // afterwards.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the screen started itself
        }
        // Set before the screen is paused and stopped, so the exit kind is in place when the
        // player leaves the main screen.
        app.appController.setUserExitType(exit);
        main.pause().stop();
        // One second short of the timeout nothing has started yet. The last second then triggers
        // it, which pins the timeout to its exact value.
        time.advanceTimeBy(app.preferences.getKeepOnTopTimeout() - 1, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        time.advanceTimeBy(1, TimeUnit.SECONDS);
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Putting each intent at the front reverses the order in which getNextStartedActivity
            // hands them out.
            started.add(0, intent);
        }
        return started;
    }

    @Test
    public void leavingTheMainScreenBringsThePlayerBackAfterTheTimeout() {
        List<Intent> started = leaveMainScreen(UserExitType.LEAVE_HINT);
        assertEquals(2, started.size());
        assertEquals(MainActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals("KEEP_ON_TOP", started.get(0).getAction());
        assertEquals(SplashActivity.class.getName(), started.get(1).getComponent().getClassName());
    }

    @Test
    public void exitingOnPurposeLeavesThePlayerInTheBackground() {
        // Even after the whole timeout, EXIT_PRESSED leads to no started activity.
        assertTrue(leaveMainScreen(UserExitType.EXIT_PRESSED).isEmpty());
    }
}
