package com.melrizo.player.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.work.Configuration;

import app.device.AppPreferences;

import com.melrizo.player.App;
import com.melrizo.player.data.updater.UpdateAppWorker;
import com.melrizo.player.util.AutoPairUtils;
import com.melrizo.player.util.ByteFormatUtil;
import com.melrizo.player.util.provisioning.ProvisioningController;
import com.melrizo.player.vo.AutoPairData;
import com.melrizo.player.vo.AutoUpdate;
import com.melrizo.player.vo.DeviceRest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNotificationManager;

import store.AutoUpdateStore;
import stubs.server.ContentServer;

/**
 * Background jobs against the stand-in server, whose app config offers a newer version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackgroundWorkTest.StandInApp.class)
public class BackgroundWorkTest {
    private static ContentServer server;

    public static class StandInApp extends App {
        @Override
        public void onCreate() {
            new AutoUpdateStore(new AppPreferences(this)).saveDeviceConfig(ContentServerClientTest.serverSetting(server.url()));
            super.onCreate();
        }

        /**
         * WorkManager's clock follows the main looper's, so the check's hour comes by idling; the
         * process is named, as Robolectric's application info leaves it out.
         */
        @Override
        public Configuration getWorkManagerConfiguration() {
            long boot = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            return new Configuration.Builder(super.getWorkManagerConfiguration())
                    .setClock(() -> boot + SystemClock.elapsedRealtime())
                    .setDefaultProcessName(getPackageName())
                    .build();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        Path data = Files.createTempDirectory("update-data");
        try (Stream<Path> files = Files.walk(new File("stubs/server/data").toPath())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = data.resolve(new File("stubs/server/data").toPath().relativize(file));
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
        Path configs = data.resolve("appCfgs.json");
        Files.write(configs, new String(Files.readAllBytes(configs), StandardCharsets.UTF_8)
                .replace("\"_id\"", "\"recommendedVersion\": \"99.0.0\", \"_id\"").getBytes(StandardCharsets.UTF_8));
        server = new ContentServer(0, data.toFile()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The auto-update check runs through WorkManager at its hour.
     */
    @Test
    public void newerVersionOfTheServerIsNotified() throws Exception {
        UpdateAppWorker.enqueueUpdate(RuntimeEnvironment.getApplication(), AutoUpdate.autoUpdateDefault());
        ShadowNotificationManager notifications = shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        for (int capability : new int[] {NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED}) {
            shadowOf(online).addCapability(capability);
        }
        for (int i = 0; i < 100 && notifications.size() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
            for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
                callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), online);
                callback.onBlockedStatusChanged(connectivity.getActiveNetwork(), false);
            }
            Thread.sleep(100);
        }
        assertEquals(1, notifications.size());
        assertEquals("Version 99.0.0 of the player is available.",
                notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pairingKeyOnFlashPairsTheDeviceOnce() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Files.write(new File(app.getExternalCacheDir(), "autopair-code-x96.cfg").toPath(),
                "{\"pairingCode\": \"FLASH1\"}".getBytes(StandardCharsets.UTF_8));

        String key = AutoPairUtils.getPairingCode();

        assertEquals("FLASH1", key);
        assertEquals("", AutoPairUtils.getPairingCode());
        DeviceRest paired = app.requestProxy.autoPair(AutoPairData.generate("uuid-flash", key)).blockingGet();
        assertTrue(paired.isPaired());
    }

    /**
     * A storage card's autoconfig folder: the cfg sets the time zone and a Wi-Fi network, the app
     * restarts, resumes, pairs with the csv's first code and shows the summary.
     */
    @Test
    public void autoconfigFolderProvisionsTheDevice() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        TimeZone zone = TimeZone.getDefault();
        File folder = new File(ByteFormatUtil.getExternalRoot(app), "autoconfig");
        folder.mkdirs();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(app.provisioningKey().getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(app.provisioningIv().getBytes(StandardCharsets.UTF_8)));
        String cfg = "{\"tz\": \"Asia/Tokyo\", \"wifis\": [{\"ssid\": \"Office\", \"psk\": \"secret\", \"security\": \"WPA\"}]}";
        Files.write(new File(folder, "device.cfg").toPath(), ("{\"data\": \""
                + Base64.getEncoder().encodeToString(cipher.doFinal(cfg.getBytes(StandardCharsets.UTF_8))) + "\"}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "codes.csv").toPath(), "CODE1\nCODE2\n".getBytes(StandardCharsets.UTF_8));
        List<String> messages = new ArrayList<>();
        ProvisioningController controller = new ProvisioningController(app, app.apiService, app.preferences,
                app.autoUpdateStore, app.requestProxy, new ProvisioningController.Callback() {
                    public void showMessage(String msg, boolean success) {
                        messages.add(msg);
                    }

                    public void onComplete() {
                    }
                });
        try {
            controller.update("uuid-card", false);
            await(() -> !TextUtils.isEmpty(app.preferences.getProvisioningProcessing()));
            assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
            assertEquals("\"Office\"", app.getSystemService(WifiManager.class).getConfiguredNetworks().get(0).SSID);

            // the app restarted; the card is seen again
            controller.onMediaMounted();
            await(() -> messages.size() == 3);
            assertEquals("Provisioning finished.\nTime zone: Asia/Tokyo\nWi-Fi networks added\n"
                    + "Paired with code CODE1\nThe device restarts now.", messages.get(2));
            assertTrue(server.device("uuid-card").containsKey("accountId"));
            assertEquals("CODE2", new String(Files.readAllBytes(new File(folder, "codes.csv").toPath()), StandardCharsets.UTF_8));
        } finally {
            controller.stop();
            TimeZone.setDefault(zone);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
