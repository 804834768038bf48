/*
 * Runs background jobs against a ContentServer that serves a temporary copy of stubs/server/data,
 * patched so its app configs recommend version 99.0.0. Before each test a server config for that
 * server is stored, App.onCreate runs again and the test WorkManager is installed. One test
 * releases the update worker through TestDriver and waits for its notification, one reads a
 * pairing code file from the external cache and pairs with it, and one builds an encrypted
 * autoconfig folder and runs ProvisioningController through both of its phases. The await helper
 * polls while idling the main looper so callbacks posted from background threads get to run.
 */
package com.melrizo.player.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.TextUtils;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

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
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.server.ContentServer;

/**
 * Background jobs against the stand-in server, whose app config offers a newer version.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {
    /**
     * Shared by every test in the class, started once before them and stopped once after them.
     */
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The data is copied so that the patch below touches only the copy, while
        // ContentServerClientTest serves the checked-in folder directly.
        Path data = Files.createTempDirectory("update-data");
        try (Stream<Path> files = Files.walk(new File("stubs/server/data").toPath())) {
            // Files.walk lists a directory before its contents, so each folder exists before its
            // files are copied; the cast lets the stream drive a for-each loop, and
            // try-with-resources closes the walk.
            for (Path file : (Iterable<Path>) files::iterator) {
                // Maps stubs/server/data/a/b.json to <temp>/a/b.json; the root relativizes to the
                // empty path and maps to the temp folder itself, which already exists, so
                // createDirectories does nothing for it.
                Path copy = data.resolve(new File("stubs/server/data").toPath().relativize(file));
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
        Path configs = data.resolve("appCfgs.json");
        // A plain text replace inserts the recommendedVersion field before every "_id" key, so
        // each config object with an _id offers 99.0.0, the version the notification test expects.
        Files.write(configs, new String(Files.readAllBytes(configs), StandardCharsets.UTF_8)
                .replace("\"_id\"", "\"recommendedVersion\": \"99.0.0\", \"_id\"").getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server take a free port, and server.url() reports the address it
        // actually got.
        server = new ContentServer(0, data.toFile()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The app starts again with its server setting pointed at the stand-in; WorkManager runs with
     * App's own configuration under WorkManager's test driver, which lets a delay or constraint pass.
     */
    @Before
    public void setUp() {
        App app = (App) RuntimeEnvironment.getApplication();
        app.autoUpdateStore.saveDeviceConfig(ContentServerClientTest.serverSetting(server.url()));
        app.onCreate();
        // Runs after onCreate, so the test WorkManager is built from App's configuration; later
        // WorkManager.getInstance calls return this test instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.getWorkManagerConfiguration());
    }

    /**
     * The auto-update check runs through WorkManager once its delay and constraints are met.
     */
    @Test
    public void newerVersionOfTheServerIsNotified() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Enqueues unique work named UpdateAppWorker, the name looked up on the next line.
        UpdateAppWorker.enqueueUpdate(app, AutoUpdate.autoUpdateDefault());
        WorkInfo work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("UpdateAppWorker").get().get(0);
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app);
        // The test WorkManager holds the work until both the delay and the constraints are marked
        // as met, so without these calls no notification would come.
        driver.setInitialDelayMet(work.getId());
        driver.setAllConstraintsMet(work.getId());

        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // The worker contacts the server off the main thread, so the notification count is polled
        // instead of checked once.
        await(() -> notifications.size() == 1);
        assertEquals("Version 99.0.0 of the player is available.",
                notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pairingKeyOnFlashPairsTheDeviceOnce() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Grants storage access so AutoPairUtils can read the code file and use it up.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Files.write(new File(app.getExternalCacheDir(), "autopair-code-x96.cfg").toPath(),
                "{\"pairingCode\": \"FLASH1\"}".getBytes(StandardCharsets.UTF_8));

        String key = AutoPairUtils.getPairingCode();

        assertEquals("FLASH1", key);
        // A second read returns the empty string, so the code in the file is given out only once.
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
        // The autoconfig folder sits on the external root that the controller scans.
        File folder = new File(ByteFormatUtil.getExternalRoot(app), "autoconfig");
        folder.mkdirs();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The config is AES/CBC encrypted with the app's provisioning key and IV taken as UTF-8
        // bytes, so the key's byte length has to be a valid AES key size or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(app.provisioningKey().getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(app.provisioningIv().getBytes(StandardCharsets.UTF_8)));
        String cfg = "{\"tz\": \"Asia/Tokyo\", \"wifis\": [{\"ssid\": \"Office\", \"psk\": \"secret\", \"security\": \"WPA\"}]}";
        // The cfg file holds the Base64 ciphertext inside a JSON "data" field.
        Files.write(new File(folder, "device.cfg").toPath(), ("{\"data\": \""
                + Base64.getEncoder().encodeToString(cipher.doFinal(cfg.getBytes(StandardCharsets.UTF_8))) + "\"}").getBytes(StandardCharsets.UTF_8));
        // The controller pairs with the first code and rewrites the file without it, leaving
        // CODE2.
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
            // The first phase applies the time zone and Wi-Fi; the test treats a non-empty
            // provisioning-processing value as the sign that this phase is done.
            controller.update("uuid-card", false);
            await(() -> !TextUtils.isEmpty(app.preferences.getProvisioningProcessing()));
            assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
            // The SSID comes back in quotes, which is how Android's WifiConfiguration stores it.
            assertEquals("\"Office\"", app.getSystemService(WifiManager.class).getConfiguredNetworks().get(0).SSID);

            // the app restarted; the card is seen again
            controller.onMediaMounted();
            // The summary is the third message shown; the test reads only that one.
            await(() -> messages.size() == 3);
            assertEquals("Provisioning finished.\nTime zone: Asia/Tokyo\nWi-Fi networks added\n"
                    + "Paired with code CODE1\nThe device restarts now.", messages.get(2));
            // After pairing, the server's record for the device carries an accountId.
            assertTrue(server.device("uuid-card").containsKey("accountId"));
            assertEquals("CODE2", new String(Files.readAllBytes(new File(folder, "codes.csv").toPath()), StandardCharsets.UTF_8));
        } finally {
            controller.stop();
            // The default time zone is JVM-wide, so it is restored here or it would carry over
            // into later tests.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Up to 300 rounds of 100 ms, about 30 seconds; each round idles the main looper so posted
     * callbacks run, and the final assert fails if the condition still does not hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
