/*
 * Sends broadcasts to the app through Robolectric and idles the main looper so each one is
 * delivered before the asserts. The tests turn auto-update off and on, count connected admin apps
 * from connect and disconnect broadcasts, and check that a boot launches SplashActivity only when
 * drawing over other apps is allowed.
 */
package com.melrizo.player.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.melrizo.player.App;
import com.melrizo.player.util.AdminConnectionManager;
import com.melrizo.player.view.splash.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private static void send(Intent intent) {
        // sendBroadcast only queues delivery on the main looper; the idle call below delivers it.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void autoUpdateBroadcastTurnsAutoUpdateOffAndOnAgain() {
        App app = (App) RuntimeEnvironment.getApplication();
        // Auto-update starts switched on.
        assertFalse(app.autoUpdateStore.getAutoUpdate().isOff());

        send(new Intent("com.melrizo.action.AUTO_UPDATE").putExtra("disable", true));
        assertTrue(app.autoUpdateStore.getAutoUpdate().isOff());

        // Without the disable extra the receiver switches auto-update back on.
        send(new Intent("com.melrizo.action.AUTO_UPDATE"));
        assertFalse(app.autoUpdateStore.getAutoUpdate().isOff());
    }

    @Test
    public void adminBroadcastsCountTheConnectedAdminApps() {
        App app = (App) RuntimeEnvironment.getApplication();
        List<Integer> counts = new ArrayList<>();
        // Records each count the manager reports.
        AdminConnectionManager.AdminListener listener = counts::add;
        app.adminConnectionManager.addListener(listener);

        send(new Intent("com.melrizo.action.CONNECT_WIFI_ADMIN").putExtra("adminConnected", true));
        send(new Intent("com.melrizo.action.SETUP_DEVICE_ADMIN").putExtra("adminConnected", true));
        send(new Intent("com.melrizo.action.CONNECT_WIFI_ADMIN").putExtra("adminConnected", true));
        send(new Intent("com.melrizo.action.SETUP_DEVICE_ADMIN"));

        // Four broadcasts give three counts: the repeated Wi-Fi admin connect reports nothing new,
        // and the setup-admin broadcast without the extra is a disconnect that takes the count
        // from 2 to 1.
        assertEquals(List.of(1, 2, 1), counts);
    }

    @Test
    public void afterABootThePlayerIsLaunchedWithAFiveSecondDelay() {
        // With overlay permission granted, the boot receiver starts SplashActivity with a delay
        // extra of 5.
        ShadowSettings.setCanDrawOverlays(true);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));

        Intent launch = shadowOf((App) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(5, launch.getIntExtra("DELAY_TIME_KEY", 0));
    }

    @Test
    public void withoutTheOverlayPermissionABootLaunchesNothing() {
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Overlay permission is not granted by default here, so no activity is started.
        assertNull(shadowOf((App) RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
