/*
 * Checks the app's REST and socket clients against a ContentServer serving stubs/server/data.
 * Before each test the stored server config is pointed at that server and App.onCreate runs again
 * so the clients pick it up. pairedDevice registers a device over REST, pairs it on the server and
 * waits for the socket to connect. The tests then read content through the socket and through
 * REST, fall back to a second REST server, and check the acknowledgement sent for an unknown
 * pushed command.
 */
package com.melrizo.player.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melrizo.player.App;
import com.melrizo.player.vo.ApiServer;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.CommandExecution;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceRest;
import com.melrizo.player.vo.DeviceRestV5;
import com.melrizo.player.vo.Playlists;
import com.melrizo.player.vo.WSServer;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

/**
 * The content server path of the app, against the stand-in server: the app's server setting (the
 * stored server config) points REST and socket at it, and the app starts again to read it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentServerClientTest {
    /**
     * Shared by all tests, started once before them and stopped once after them.
     */
    private static ContentServer server;

    /** A server config that points REST, socket and files at the given address. */
    public static DeviceConfig serverSetting(String url) {
        // Also used by BackgroundWorkTest; a single API entry, a single socket server on path /ws
        // and the file CDN all use the same address.
        DeviceConfig config = new DeviceConfig();
        ApiServer api = new ApiServer();
        api.url = url;
        api.factor = 100;
        config.apis = Collections.singletonList(api);
        config.wss = Collections.singletonList(new WSServer(url, "/ws", 100));
        config.fileCdnURL = url;
        return config;
    }

    @BeforeClass
    public static void startServer() {
        // Serves the checked-in data folder as is, on a free port.
        server = new ContentServer(0, new File("stubs/server/data")).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtTheServer() {
        app().autoUpdateStore.saveDeviceConfig(serverSetting(server.url()));
        app().onCreate();
    }

    private static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /**
     * Up to 100 rounds of 100 ms, about 10 seconds, idling the main looper each round.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Needs REST pointed at the live server: it registers over REST, pairs the returned pairing
     * code on the server with no extra fields, then connects the socket with the device id and
     * UUID and returns once it is up.
     */
    private static String pairedDevice(String uuid) throws InterruptedException {
        DeviceRest registered = app().requestProxy.registerDevice(uuid, false).blockingGet();
        server.pair(registered.pairingCode, Collections.emptyMap());
        app().socketApi.connect(registered._id, uuid);
        await(app().socketApi::isConnected);
        return registered._id;
    }

    @Test
    public void pairedDeviceGetsRecordPlaylistAndAssetsBySocketThenByRest() throws Exception {
        String deviceId = pairedDevice("uuid-paired");
        // REST pointed at a closed port: while the socket is up, the answers come through it
        app().serverDomainManager.applyConfig(serverSetting("http://127.0.0.1:9"));
        // Passes only if the proxy answers through the socket, since REST now points at a closed
        // port.
        assertContent(app().requestProxy);

        // The device is cleared from the socket and REST is pointed back at the server, so the
        // next check has to go through REST; the assert confirms the socket is down.
        app().socketApi.clearDevice(deviceId);
        app().serverDomainManager.applyConfig(serverSetting(server.url()));
        assertFalse(app().socketApi.isConnected());
        assertContent(app().requestProxy);
    }

    private static void assertContent(RequestProxy requestProxy) {
        // A chain of three reads: the device record gives the current playlist, the playlist has 4
        // assets, and the first asset is fetched by its id; the UUID is fixed, so this matches the
        // device paired in the test above.
        DeviceRestV5 device = requestProxy.fetchDeviceV5("uuid-paired", "2024-01-01T00:00:00.000Z", null).blockingGet();
        assertEquals("playlist-sample", device.data.currentPlaylistId);
        Playlists playlist = requestProxy.fetchPlaylist(device.data.currentPlaylistId).blockingGet();
        assertEquals(4, playlist.assets.size());
        Assets asset = requestProxy.fetchAsset(playlist.assets.get(0)._id).blockingGet();
        assertEquals(playlist.assets.get(0)._id, asset._id);
    }

    @Test
    public void restCallGoesToTheFallbackServerWhenTheMainOneIsDown() {
        DeviceConfig setting = serverSetting("http://127.0.0.1:9");
        // Port 9 is closed on the main address, so the fetch succeeds only through the fallback
        // URL.
        setting.fallbackApiServerURL = server.url();
        app().serverDomainManager.applyConfig(setting);
        assertEquals("asset-image", app().restDataDomain.fetchAsset("asset-image").blockingGet()._id);
    }

    @Test
    public void pushedCommandOfAnUnknownTypeIsAnsweredWithAnError() throws Exception {
        pairedDevice("uuid-command");
        // Pushes one command whose type the app does not know.
        server.command("uuid-command", Collections.singletonMap("cmds",
                Collections.singletonList(Collections.singletonMap("commandType", "unknownCommand"))));
        // Polls until the server has recorded an acknowledgement for this UUID, which carries the
        // error response value.
        await(() -> !server.records("acks", "uuid-command").isEmpty());
        Map<?, ?> ack = (Map<?, ?>) server.records("acks", "uuid-command").get(0);
        assertEquals("uuid-command", ack.get("UUID"));
        assertEquals(CommandExecution.RESPONSE_ERROR, ack.get("value"));
    }
}
