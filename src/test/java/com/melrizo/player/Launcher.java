package com.melrizo.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import app.device.AppPreferences;

import com.melrizo.player.vo.ApiServer;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.WSServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import store.AutoUpdateStore;
import stubs.server.ContentServer;

/**
 * Starts the player as Android would (not a test: it asserts nothing). The stand-in content server
 * is started on 127.0.0.1 and the app's server setting (the stored server config) pointed at it;
 * Robolectric creates the Application of the manifest, then the launcher activity; the main looper
 * is idled in real time for -Dlauncher.seconds (default 30), activities the app starts are started
 * in turn, a permission request is answered as the user allowing it, the app's log lines are
 * printed and the screen is saved as a PNG to target/screens/ (or -Dlauncher.screens) every
 * -Dlauncher.shotSeconds (default 2).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi", application = Launcher.ServerSettingApp.class)
public class Launcher {
    /**
     * Static so that the App subclass, which Robolectric creates before the test runs, can hand
     * the started server to run(). run() later pairs with it and stops it.
     */
    private static ContentServer server;

    /**
     * The manifest's App; before it starts, the content server stand-in is started and the stored
     * server config points REST, socket and files at it.
     */
    public static class ServerSettingApp extends App {
        @Override
        public void onCreate() {
            // launcher.port fixes the port. The default 0 lets the system choose one.
            server = new ContentServer(Integer.getInteger("launcher.port", 0), new File("stubs/server/data")).start();
            System.out.println("launcher: content server stand-in at " + server.url());
            DeviceConfig config = new DeviceConfig();
            ApiServer api = new ApiServer();
            api.url = server.url();
            api.factor = 100;
            config.apis = Collections.singletonList(api);
            config.wss = Collections.singletonList(new WSServer(server.url(), "/ws", 100));
            config.fileCdnURL = server.url();
            // Saved before super.onCreate, so the config is already in preferences when the app
            // starts. Analytics uploads are pointed at the same server.
            new AutoUpdateStore(new AppPreferences(this)).saveDeviceConfig(config);
            new AppPreferences(this).setAnalyticsServerUrl(server.url());
            super.onCreate();
        }
    }

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * The same last request shows up on every pass. Keeping the answered ones in a set makes each
     * request be granted only once.
     */
    private final Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();
    /**
     * Index of the next log line not yet printed, so each line is printed once across passes.
     */
    private int printedLogs;

    @Test
    public void run() throws Exception {
        long seconds = Long.getLong("launcher.seconds", 30L);
        // Seconds are turned into milliseconds: the default 2 gives 2000.
        long shotMillis = Long.getLong("launcher.shotSeconds", 2L) * 1000L;
        File screens = new File(System.getProperty("launcher.screens", "target/screens"));
        screens.mkdirs();

        Application app = RuntimeEnvironment.getApplication();
        System.out.println("launcher: application " + app.getClass().getName());
        // Robolectric's keyguard answers a dismiss request with no callback only while locked.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        // A device has its primary external storage, which the splash's storage-permission check reads.
        ShadowEnvironment.addExternalDir("storage");
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        long begin = System.currentTimeMillis();
        long last = begin;
        long nextShot = begin;
        int shot = 0;
        // The default -1 puts pairAt one second before begin, which the pairAt >= begin check
        // reads as no pairing. For example, -Dlauncher.pair=10 pairs about 10 s in.
        long pairAt = begin + Long.getLong("launcher.pair", -1L) * 1000L;
        // Runs until the real time that has passed reaches launcher.seconds. The default 30 s at
        // about 50 ms a pass is around 600 passes.
        while (last - begin < seconds * 1000L) {
            Thread.sleep(50);
            long now = System.currentTimeMillis();
            // The looper advances by the real time since the last pass, so the app's timers keep
            // pace with the wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            Intent next;
            // Drained fully, since setting up one activity can start another.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                start(next);
            }
            allowPermissions();
            closeFinished();
            printLogs();
            if (pairAt >= begin && now >= pairAt) {
                // Reset so that pairing happens only once.
                pairAt = -1;
                String uuid = ((App) app).deviceUuid.getUuid().toString();
                System.out.println("launcher: pairing " + uuid + " " + server.pair(uuid, new java.util.HashMap<>()));
            }
            if (now >= nextShot) {
                nextShot = now + shotMillis;
                // The number rises on every attempt, even one where screenshot returns false, so
                // file names can have gaps.
                File png = new File(screens, String.format("screen-%03d.png", shot++));
                if (screenshot(png)) {
                    System.out.println("launcher: " + (now - begin) / 1000 + " s, screen " + png);
                }
            }
        }
        printLogs();
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws ClassNotFoundException {
        String name;
        // An explicit intent names its class directly. An implicit one is resolved through the
        // package manager, and one that cannot be resolved is logged and dropped.
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("launcher: no activity for " + intent);
                return;
            }
            name = info.activityInfo.name;
        }
        System.out.println("launcher: start " + name + " " + intent);
        // The named class must be an Activity on the test classpath, because this cast is
        // unchecked.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        activities.add(Robolectric.buildActivity(type, intent).setup());
    }

    private void allowPermissions() {
        for (ActivityController<? extends Activity> controller : activities) {
            ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
            if (request != null && answered.add(request)) {
                System.out.println("launcher: allow " + String.join(", ", request.requestedPermissions));
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                // The new int array is all zeros, and PERMISSION_GRANTED is 0, so every permission
                // is reported as allowed.
                controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
            }
        }
    }

    private void closeFinished() {
        // Iterates over a copy, since finished controllers are removed from the list inside the
        // loop.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Activity activity = controller.get();
            // Only activities that asked to finish and are not yet destroyed go through pause,
            // stop and destroy.
            if (activity.isFinishing() && !activity.isDestroyed()) {
                System.out.println("launcher: close " + activity.getClass().getName());
                controller.pause().stop().destroy();
                activities.remove(controller);
            }
        }
    }

    private void printLogs() {
        // Only lines under the app's own log tag are read.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Melrizo");
        for (; printedLogs < logs.size(); printedLogs++) {
            System.out.println("app: " + logs.get(printedLogs).msg);
        }
    }

    /**
     * The top activity's window, with the dialog shown over it, if any.
     */
    private boolean screenshot(File png) throws Exception {
        // With no activity yet, or a window not laid out (zero width or height), no file is
        // written and false is returned.
        if (activities.isEmpty()) return false;
        View decor = activities.get(activities.size() - 1).get().getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) return false;
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A black base means transparent areas come out dark in the PNG.
        canvas.drawColor(Color.BLACK);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            View dialogView = dialog.getWindow().getDecorView();
            if (dialogView.getWidth() > 0 && dialogView.getHeight() > 0) {
                canvas.save();
                // The dialog is drawn centred. For example, a 400×300 dialog on a 960×540 window
                // is shifted by (280, 120).
                canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f,
                        (bitmap.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
                canvas.restore();
            }
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return true;
    }
}
