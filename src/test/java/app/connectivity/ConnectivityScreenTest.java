package app.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.vo.ApiServer;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.WSServer;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import rating.RateDialogFragment;

import stubs.server.ContentServer;

/**
 * The drawer's test-connectivity item against the stand-in server: the steps run one after the
 * other and each ends with its own result, the test download with its size and time; the
 * internet probe ends either way without stopping the others. With the server's checks passed
 * the screen turns ready, and its dismiss button closes it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ConnectivityScreenTest {

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void checksRunInOrderAndDismissCloses() throws Exception {
        ContentServer server = new ContentServer(0, new File("stubs/server/data")).start();
        try {
            App app = App.getInstance();
            DeviceConfig config = new DeviceConfig();
            ApiServer api = new ApiServer();
            api.url = server.url();
            api.factor = 100;
            config.apis = Collections.singletonList(api);
            config.wss = Collections.singletonList(new WSServer(server.url(), "/ws", 100));
            config.fileCdnURL = server.url();
            app.autoUpdateStore.saveDeviceConfig(config);
            app.serverDomainManager.applyConfig(config);
            app.serverSelector.applyConfig(config);
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

            activity.onItemClick(activity.findViewById(R.id.navigationList), null, -1, R.id.test_connectivity);
            shadowOf(Looper.getMainLooper()).idle();
            ConnectivityFragment fragment = (ConnectivityFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogTag");
            View screen = fragment.requireView();
            String passed = activity.getString(R.string.status_passed);
            String failed = activity.getString(R.string.status_failed);
            for (int i = 0; i < 600 && screen.findViewById(R.id.dismissButton).getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertTrue(Arrays.asList(passed, failed).contains(text(screen, R.id.internetStatusText)));
            assertEquals(passed, text(screen, R.id.wsStatusText));
            assertEquals(passed, text(screen, R.id.restStatusText));
            assertEquals(passed, text(screen, R.id.signatureStatusText));
            assertEquals(passed, text(screen, R.id.downloadStatusText));
            assertTrue(text(screen, R.id.downloadProgressText).contains("downloaded in"));
            assertEquals(activity.getString(R.string.troubleshooting_ready), text(screen, R.id.resultText));
            assertTrue(text(screen, R.id.networkInfoText).startsWith("MAC Address:"));

            screen.findViewById(R.id.dismissButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(fragment.isAdded());
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag("DialogTag") instanceof RateDialogFragment);
        } finally {
            server.stop();
        }
    }
}
