/*
 * Each test builds a DeviceConfig that points REST and files at a local ContentServer and the
 * socket at a given URL. The config is stored and applied to the domain manager and the server
 * selector. The test then opens the drawer item on a fresh MainActivity and polls until a result
 * text is written. JVM https proxy properties aimed at a closed local port make every https
 * request fail. tearDown clears those properties and stops the server.
 */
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
import java.net.ServerSocket;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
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
 * internet probe, which reaches no outside host here, fails without stopping the others. With the
 * server's checks passed the screen turns ready, and its dismiss button closes it; a failed socket
 * step leaves it not ready, and so does the MDM step, which only tablets run and which reaches no
 * outside host here either.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ConnectivityScreenTest {
    /**
     * Started anew for each test in setUp and stopped in tearDown.
     */
    private ContentServer server;
    private MainActivity activity;

    /**
     * The view found under the id is cast to TextView without a check, so the id must name a
     * TextView.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take a free port. server.url() then gives the address the config
        // uses.
        server = new ContentServer(0, new File("stubs/server/data")).start();
        // The probe's https requests go through a proxy on a closed port of this machine.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    @After
    public void tearDown() {
        // Clearing these keeps later tests from inheriting the failing https route.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 600 times at 100 ms, about a minute. Each round idles the main looper so
        // posted UI updates land. A timeout returns quietly and leaves the failure to the asserts.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the checks with the socket server at wsUrl and returns the screen with their result. */
    private View runChecks(String wsUrl) throws Exception {
        App app = App.getInstance();
        DeviceConfig config = new DeviceConfig();
        ApiServer api = new ApiServer();
        api.url = server.url();
        api.factor = 100;
        // A single API entry and a single socket entry, so the checks are aimed only at these
        // addresses.
        config.apis = Collections.singletonList(api);
        config.wss = Collections.singletonList(new WSServer(wsUrl, "/ws", 100));
        config.fileCdnURL = server.url();
        // The config is both stored and applied before the activity is built.
        app.autoUpdateStore.saveDeviceConfig(config);
        app.serverDomainManager.applyConfig(config);
        app.serverSelector.applyConfig(config);
        // Set locked before MainActivity is built, the state Robolectric's keyguard needs to leave
        // a dismiss request unanswered.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Triggers the drawer's test_connectivity item directly, with no item view and position
        // -1.
        activity.onItemClick(activity.findViewById(R.id.navigationList), null, -1, R.id.test_connectivity);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = fragment().requireView();
        // A non-empty resultText is what this helper takes as the sign that the checks are over.
        waitFor(() -> !text(screen, R.id.resultText).isEmpty());
        return screen;
    }

    private ConnectivityFragment fragment() {
        // The screen is looked up by the tag DialogTag, which the rating dialog holds after
        // dismiss.
        return (ConnectivityFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogTag");
    }

    @Test
    public void checksRunInOrderAndDismissCloses() throws Exception {
        // Here the socket server and the REST server are the same local server.
        View screen = runChecks(server.url());
        // Waits beyond runChecks until the dismiss button is visible.
        waitFor(() -> screen.findViewById(R.id.dismissButton).getVisibility() == View.VISIBLE);
        ConnectivityFragment fragment = fragment();
        String passed = activity.getString(R.string.status_passed);

        // The internet step fails through the closed proxy port, yet every later step below still
        // passes.
        assertEquals(activity.getString(R.string.status_failed), text(screen, R.id.internetStatusText));
        assertEquals(passed, text(screen, R.id.wsStatusText));
        assertEquals(passed, text(screen, R.id.restStatusText));
        assertEquals(passed, text(screen, R.id.signatureStatusText));
        assertEquals(passed, text(screen, R.id.downloadStatusText));
        assertTrue(text(screen, R.id.downloadProgressText).contains("downloaded in"));
        assertEquals(activity.getString(R.string.troubleshooting_ready), text(screen, R.id.resultText));
        assertTrue(text(screen, R.id.networkInfoText).startsWith("MAC Address:"));

        // Clicking dismiss removes the connectivity fragment, and a RateDialogFragment takes the
        // DialogTag tag in its place.
        screen.findViewById(R.id.dismissButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.isAdded());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("DialogTag") instanceof RateDialogFragment);
    }

    @Test
    public void aFailedSocketStepLeavesTheScreenNotReady() throws Exception {
        int closedPort;
        // A port that was free a moment ago and is now closed, so the socket URL refuses
        // connections while REST keeps using the working server.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        View screen = runChecks("http://127.0.0.1:" + closedPort);

        assertEquals(activity.getString(R.string.status_failed), text(screen, R.id.wsStatusText));
        assertEquals(activity.getString(R.string.status_passed), text(screen, R.id.restStatusText));
        // A single failed socket step is enough to turn the overall result to not ready.
        assertEquals(activity.getString(R.string.troubleshooting_not_ready), text(screen, R.id.resultText));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h600dp-land-mdpi")
    public void onATabletTheMdmStepRunsAndCounts() throws Exception {
        View screen = runChecks(server.url());

        assertEquals(View.VISIBLE, screen.findViewById(R.id.mdmRow).getVisibility());
        assertEquals(activity.getString(R.string.status_failed), text(screen, R.id.mdmStatusText));
        assertEquals(activity.getString(R.string.troubleshooting_not_ready), text(screen, R.id.resultText));
    }
}
