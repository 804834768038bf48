package com.melrizo.player.view.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.melrizo.player.App;
import com.melrizo.player.view.base.PlayerFragment;
import com.melrizo.player.vo.ApiServer;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.WSServer;

import databinding.ActivityMainBinding;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.ContentServer;

/**
 * Starts the main screen against the content-server stand-in: MainActivity and MainViewModel as
 * the app builds them, with the app's server setting (its stored config) pointed at the stand-in.
 */
public abstract class MainScreenTestBase {
    protected ContentServer server;
    protected ActivityController<MainActivity> controller;
    protected App app;

    @Before
    public void setUp() throws Exception {
        // Firebase's session service is not bound under Robolectric; its thread's failure must not
        // end the test run through Crashlytics' handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        server = new ContentServer(0, serverData()).start();
        app = (App) RuntimeEnvironment.getApplication();
        pointAt(server.url());
        // BindingActivity asks to dismiss the keyguard with no callback; Robolectric calls that
        // callback unless the keyguard is locked.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
    }

    /** The folder the stand-in serves; a test that changes the data gives its own copy. */
    protected File serverData() throws Exception {
        return new File("stubs/server/data");
    }

    /** A copy of the stand-in's data folder with files added: path, content, path, content... */
    protected static File dataWith(String... files) throws Exception {
        Path data = Files.createTempDirectory("server-data");
        Path from = new File("stubs/server/data").toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path to = data.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(path, to);
                }
            }
        }
        for (int i = 0; i < files.length; i += 2) {
            Files.createDirectories(data.resolve(files[i]).getParent());
            Files.write(data.resolve(files[i]), files[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        return data.toFile();
    }

    protected void pointAt(String url) {
        ApiServer api = new ApiServer();
        api.url = url;
        api.factor = 100;
        DeviceConfig config = new DeviceConfig();
        config.apis = Collections.singletonList(api);
        config.wss = Collections.singletonList(new WSServer(url, "/ws", 100));
        app.autoUpdateStore.saveDeviceConfig(config);
        // The app reads its server setting when it starts: start it again with the setting saved.
        app.onCreate();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    protected MainViewModel start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get().viewModel;
    }

    protected MainViewModel startPaired(Map<String, Object> fields) throws Exception {
        MainViewModel viewModel = start();
        waitFor(() -> viewModel.pairingCode.get() != null);
        assertNotNull(server.pair(viewModel.pairingCode.get(), fields));
        return viewModel;
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected ActivityMainBinding binding() {
        View root = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        return DataBindingUtil.getBinding(root);
    }

    /** The name of the content the main player shows, or "". */
    protected String shownAsset() {
        Fragment shown = controller.get().getSupportFragmentManager().findFragmentByTag("MainPlayerTag");
        return shown instanceof PlayerFragment ? ((PlayerFragment) shown).getPlayerName() : "";
    }

    protected Fragment shownContent() {
        return controller.get().getSupportFragmentManager().findFragmentById(binding().playerContainer.getId());
    }
}
