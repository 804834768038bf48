/*
 * Runs MainActivity and MainViewModel against a ContentServer, using MainScreenTestBase to point
 * the app at the server, start the activity, pair it with chosen device fields and poll conditions
 * with waitFor. Each test sets up the server's data, the device fields or the Android shadows,
 * starts the screen, and then waits for a view, a field of the view model or a record the server
 * has kept (heartbeats, usage, acks, info). Some tests stop the shared server and start another
 * one on a changed data folder, then point the app at it again before starting. Real sleeps and
 * main-looper idling are mixed, because the app's network calls run off the main thread.
 */
package com.melrizo.player.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melrizo.player.util.AppUtils;
import com.melrizo.player.util.AutoPairUtils;
import com.melrizo.player.view.base.PlayerFragment;
import com.melrizo.player.view.display.DisplayFragment;
import com.melrizo.player.vo.CommandExecution;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.StorageStat;

import databinding.ActivityMainBinding;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ContentServer;

/**
 * The main screen against the content-server stand-in: MainActivity and MainViewModel as the app
 * builds them, with the app's server setting (its stored config) pointed at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends MainScreenTestBase {
    @Test
    public void pairingScreenShowsCodeAndQrCode() throws Exception {
        // The pairing code arrives asynchronously after registration, so every check below waits
        // for it first.
        MainViewModel viewModel = start();
        waitFor(() -> viewModel.pairingCode.get() != null);

        ActivityMainBinding binding = binding();
        assertEquals(View.VISIBLE, binding.contentLayout.getRoot().getVisibility());
        assertEquals(viewModel.pairingCode.get(), binding.contentLayout.pairCodePairedBinding.text.getText().toString());
        assertEquals(server.url() + "/pair/" + viewModel.pairingCode.get(), viewModel.autoPairingUrl.get());
        assertEquals(View.VISIBLE, binding.contentLayout.qrCodeBinding.getRoot().getVisibility());
        // The QR code counts as drawn when the icon holds a BitmapDrawable that has a bitmap.
        assertNotNull(((BitmapDrawable) binding.contentLayout.qrCodeBinding.icon.getDrawable()).getBitmap());
    }

    @Test
    public void refusedAutoPairKeyLeadsToThePairingScreen() throws Exception {
        // The storage permissions let the app read the auto-pair file that is written into its
        // external cache folder.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Files.write(new File(app.getExternalCacheDir(), "autopair-code-x96.cfg").toPath(),
                "{\"pairingCode\": \"UNLISTED\"}".getBytes(StandardCharsets.UTF_8));
        MainViewModel viewModel = start();
        waitFor(() -> viewModel.pairingCode.get() != null);
        // The 2-second sleep and the idle give the refused auto-pair attempt time to finish. After
        // that the device stays unpaired, shows its own code and no longer holds the file's code.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(viewModel.isPaired.get());
        assertEquals(viewModel.pairingCode.get(), binding().contentLayout.pairCodePairedBinding.text.getText().toString());
        assertEquals("", AutoPairUtils.getPairingCode());
    }

    @Test
    public void offlineUnpairedScreenShowsItsErrorScreen() throws Exception {
        // A null active network makes the device look offline before it has any device
        // information.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainViewModel viewModel = start();
        shadowOf(Looper.getMainLooper()).idle();

        String message = app.getString(com.melrizo.player.R.string.msg_no_device_information);
        assertEquals(message, viewModel.errorObject.get().message);
        View error = binding().contentLayout.getRoot().findViewById(com.melrizo.player.R.id.error_image);
        // The message is read from the second child of the error image's parent, and that parent
        // must be visible.
        assertEquals(message, ((TextView) ((ViewGroup) error.getParent()).getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, ((View) error.getParent()).getVisibility());
    }

    @Test
    public void deniedRegistrationShowsItsErrorScreen() throws Exception {
        // A server on a free loopback port that answers every path with status 403 and an error
        // body, so registration is refused.
        HttpServer denying = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        denying.createContext("/", exchange -> {
            byte[] body = "{\"error\":403}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        denying.start();
        try {
            pointAt("http://127.0.0.1:" + denying.getAddress().getPort());
            MainViewModel viewModel = start();
            String denied = app.getString(com.melrizo.player.R.string.msg_error_registration_denied);
            waitFor(() -> viewModel.errorObject.get() != null && denied.equals(viewModel.errorObject.get().message));
            assertEquals(View.VISIBLE, binding().contentLayout.getRoot().getVisibility());
        } finally {
            // Stopping in finally frees the port even when the wait or the assertion fails.
            denying.stop(0);
        }
    }

    @Test
    public void expiredAccountShowsTheInactiveAccountVideo() throws Exception {
        startPaired(Map.of("accountStatus", false));
        waitFor(() -> shownContent() instanceof MainVideoFragment);
        VideoView video = (VideoView) ((ViewGroup) shownContent().getView().findViewById(com.melrizo.player.R.id.videoContainer)).getChildAt(0);
        // the placeholder clip (a second long) plays to its end, then again from the start
        boolean restarted = false;
        long last = 0;
        for (int i = 0; i < 200 && !restarted; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            restarted = video.isPlaying() && video.getCurrentPosition() < last;
            last = video.isPlaying() ? video.getCurrentPosition() : last;
        }
        assertTrue(restarted);
    }

    @Test
    public void pairedDeviceGetsItsContentAndSendsHeartbeats() throws Exception {
        MainViewModel viewModel = startPaired(Collections.emptyMap());
        waitFor(() -> shownContent() instanceof PlayerFragment);
        assertTrue(viewModel.isPaired.get());
        // Heartbeats are recorded by the server under the device UUID, and one is enough.
        waitFor(() -> !server.records("heartbeats", viewModel.getDeviceUuid()).isEmpty());
    }

    @Test
    public void deviceWithTheDownloadingStatusOffNeverShowsItForItsFirstContent() throws Exception {
        // the stand-in's app config points file downloads at a socket that takes each one and never
        // answers, so the first content stays at its download
        try (ServerSocket files = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The 20-second accept timeout makes the test fail if no download ever connects,
            // instead of hanging.
            files.setSoTimeout(20_000);
            // The app config copy replaces the {server} file-CDN placeholder with this socket's
            // address. The server is then started again on a data folder holding that copy, and
            // the app is pointed at it.
            String config = new String(Files.readAllBytes(new File("stubs/server/data/appCfgs.json").toPath()),
                    StandardCharsets.UTF_8).replace("\"fileCdnURL\": \"{server}\"",
                    "\"fileCdnURL\": \"http://127.0.0.1:" + files.getLocalPort() + "\"");
            server.stop();
            server = new ContentServer(0, dataWith("appCfgs.json", config)).start();
            pointAt(server.url());
            startPaired(Map.of("feature.isDownloadingStatusDisabled", true));
            waitFor(() -> shownContent() instanceof DisplayFragment);
            // While the accepted download is held open without an answer, the display's status
            // text must not be shown. Closing the socket at the end of the try block ends the
            // download.
            try (Socket download = files.accept()) {
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(shownContent().getView().findViewById(com.melrizo.player.R.id.statusText).isShown());
            }
        }
    }

    @Test
    public void deviceWithProofOfPlayInItsFeatureUploadsUsageRecords() throws Exception {
        // The analytics server is the same content server, so the usage uploads land in its
        // records.
        app.preferences.setAnalyticsServerUrl(server.url());
        // device.json turns proof of play on; real-time mode uploads each record as it is made
        MainViewModel viewModel = startPaired(Map.of("feature.proofOfPlayRealTime", true));
        waitFor(() -> viewModel.getDevice() != null && viewModel.getDevice().isPaired());
        String deviceId = viewModel.getDevice()._id;
        waitFor(() -> !server.records("usage", deviceId).isEmpty());
        // The first usage record names the asset-image asset from the server's content.
        assertTrue(server.records("usage", deviceId).get(0).toString().contains("\"assetId\":\"asset-image\""));
    }

    @Test
    public void appConfigFromTheServerIsApplied() throws Exception {
        start();
        // The config id and a slide duration of 10 come from the server's app config, which the
        // preferences have picked up.
        waitFor(() -> "config-sample".equals(app.autoUpdateStore.getDeviceConfig().getId()));
        assertEquals(10, app.preferences.getSlideDuration());
    }

    @Test
    public void refreshAppCommandIsAnsweredOk() throws Exception {
        MainViewModel viewModel = startPaired(Collections.emptyMap());
        String uuid = viewModel.getDeviceUuid();
        waitFor(() -> viewModel.getDevice() != null && viewModel.getDevice().isPaired());
        Map<String, Object> refresh = Map.of("commandType", CommandExecution.TYPE_REFRESH_APP);
        // sent again every 2 s until answered: the command is answered only once the app's working
        // controller listens on the socket, which may be after the socket has joined its room
        long[] sent = {0};
        waitFor(() -> {
            if (server.records("acks", uuid).isEmpty() && System.currentTimeMillis() - sent[0] > 2_000) {
                server.command(uuid, Map.of("cmds", List.of(refresh)));
                sent[0] = System.currentTimeMillis();
            }
            return !server.records("acks", uuid).isEmpty();
        });
        // The extra 3 s lets the acks for repeated sends arrive, and every one of them must be OK.
        Thread.sleep(3000);
        for (Object ack : server.records("acks", uuid)) {
            assertEquals(CommandExecution.RESPONSE_OK, ((Map<?, ?>) ack).get("value"));
        }
    }

    @Test
    public void appConfigFallsBackToTheStoredConfigThenToTheAsset() throws Exception {
        // A stand-in without appCfgs.json gives no app config.
        File data = Files.createTempDirectory("no-app-config").toFile();
        // The data folder holds only device.json, so the app config request finds nothing.
        Files.copy(new File("stubs/server/data/device.json").toPath(), new File(data, "device.json").toPath());
        server.stop();
        server = new ContentServer(0, data).start();
        pointAt(server.url());
        start();
        // The stored config has no id yet: the conf.json asset is applied.
        waitFor(() -> app.preferences.getApiTimeout() == 30);

        // The stored config is given an id and a minimum version of 99.0.0, which the test expects
        // to be above the app's version. Stopping and starting the activity again makes the app
        // raise its update dialog with the stored message.
        DeviceConfig stored = app.autoUpdateStore.getDeviceConfig();
        stored.setId("config-stored");
        stored.setMinVersion("99.0.0");
        stored.setMinVersionMsg("Update needed");
        app.autoUpdateStore.saveDeviceConfig(stored);
        controller.pause().stop().start().resume();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && "Update needed".equals(((TextView) ShadowDialog
                .getLatestDialog().findViewById(com.melrizo.player.R.id.messageText)).getText().toString()));
    }

    @Test
    public void nextScheduleItemStartFetchesTheDeviceAgain() throws Exception {
        // The timestamp is an ISO-8601 UTC string 8 s ahead, which the paired device carries as
        // its next schedule time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String next = format.format(new Date(System.currentTimeMillis() + 8000));
        MainViewModel viewModel = startPaired(Map.of("scheduleOpsNextTS", next));
        waitFor(() -> viewModel.getDevice() != null && next.equals(viewModel.getDevice().scheduleOpsNextTS));

        // Renamed in the stand-in without telling the device: only the timer for the item's start
        // fetches it before the next poll.
        URL info = new URL(server.url() + "/api/v5.0/updateDeviceInfo/" + viewModel.getDeviceUuid());
        // setDoOutput makes the connection a POST that carries the new name, and a 200 answer
        // means the server has stored the rename.
        HttpURLConnection rename = (HttpURLConnection) info.openConnection();
        rename.setDoOutput(true);
        rename.getOutputStream().write("{\"deviceName\":\"Renamed\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, rename.getResponseCode());
        // waitFor allows 600 rounds of 50 ms, about 30 s, for the fetch timed at the schedule
        // item's start to bring in the new name.
        waitFor(() -> "Renamed".equals(viewModel.getDevice().deviceName));
    }

    @Test
    public void getStorageCommandIsAnsweredWithTheStorageValues() throws Exception {
        MainViewModel viewModel = startPaired(Collections.emptyMap());
        String uuid = viewModel.getDeviceUuid();
        waitFor(() -> viewModel.getDevice() != null && viewModel.getDevice().isPaired());
        Map<String, Object> storage = Map.of("commandType", CommandExecution.TYPE_GET_STORAGE);
        // The command is sent again on each round until server.command returns more than zero.
        waitFor(() -> server.command(uuid, Map.of("cmds", List.of(storage))) > 0);
        waitFor(() -> !server.records("acks", uuid).isEmpty());
        Map<?, ?> ack = (Map<?, ?>) server.records("acks", uuid).get(0);
        StorageStat stat = AppUtils.getCacheStorageStat();
        // The ack carries the cache storage values as strings: used in value and available in
        // free_value.
        assertEquals(String.valueOf(stat.used), ack.get("value"));
        assertEquals(String.valueOf(stat.available), ack.get("free_value"));
    }

    @Test
    public void deviceNotMarkedWebSocketDisabledTakesCommandsOverItsSocket() throws Exception {
        MainViewModel viewModel = startPaired(Map.of("wsDisabled", false));
        String uuid = viewModel.getDeviceUuid();
        // Boolean.FALSE.equals is false while wsDisabled is still null, so the wait lasts until
        // the device has been fetched with the field set to false.
        waitFor(() -> viewModel.getDevice() != null && Boolean.FALSE.equals(viewModel.getDevice().wsDisabled));
        Map<String, Object> storage = Map.of("commandType", CommandExecution.TYPE_GET_STORAGE);
        // the working controller has applied the device's socket setting by then
        Thread.sleep(2000);
        waitFor(() -> server.command(uuid, Map.of("cmds", List.of(storage))) > 0);
    }

    @Test
    public void resolutionEnteredInTheDrawerReachesTheServer() throws Exception {
        MainViewModel viewModel = startPaired(Collections.emptyMap());
        // The drawer handler is called with null views and position -1, so only the item id
        // chooses the action.
        controller.get().onItemClick(null, null, -1, com.melrizo.player.R.id.reset_resolution);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.melrizo.player.R.id.widthInput)).setText("1280");
        ((EditText) dialog.findViewById(com.melrizo.player.R.id.heightInput)).setText("720");
        dialog.findViewById(com.melrizo.player.R.id.saveButton).performClick();
        // The device-info update carries the width and height as its two interval fields.
        waitFor(() -> server.records("info", viewModel.getDeviceUuid()).stream().anyMatch(info ->
                Integer.valueOf(1280).equals(((Map<?, ?>) info).get("pollingInterval"))
                        && Integer.valueOf(720).equals(((Map<?, ?>) info).get("heartbeatInterval"))));
    }

    @Test
    public void checkUpdateNowOnAnUpToDatePlayerSaysNothing() throws Exception {
        MainViewModel viewModel = start();
        waitFor(() -> viewModel.pairingCode.get() != null);
        controller.get().onItemClick(null, null, -1, com.melrizo.player.R.id.check_update_now);
        // The progress dialog closes once the check has been answered.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is shown at once. After it closes, no toast message has been set,
        // meaning an up-to-date player says nothing.
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        assertNull(viewModel.toastMessage.get());
    }

    @Test
    public void lockdownStartsLockTaskWhereTheDevicePermitsIt() throws Exception {
        DevicePolicyManager policy = app.getSystemService(DevicePolicyManager.class);
        ComponentName owner = new ComponentName(app, MainActivity.class);
        // Making the app the device owner and listing its package for lock task is what allows it
        // to start lock task mode.
        shadowOf(policy).setDeviceOwner(owner);
        policy.setLockTaskPackages(owner, new String[]{app.getPackageName()});
        // The lockdown feature flag is set on the device at pairing, and the test waits until the
        // activity reports lock task mode.
        startPaired(Map.of("feature.lockdown", true));
        waitFor(() -> shadowOf(controller.get()).isLockTask());
    }
}
