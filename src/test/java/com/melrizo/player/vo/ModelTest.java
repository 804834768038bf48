/*
 * Tests how a device record is turned into player data and how server lists choose and drop their
 * servers, under Robolectric with a plain Application. The record tests parse a v5 answer through
 * the device helper, cast getPlayerData to the type they expect, then check the result and
 * getFileUsingList. The server tests build ServerConfig and SocketServerConfig lists by hand and
 * call their failure and success counters directly, in a set order.
 */
package com.melrizo.player.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.melrizo.player.data.socket.SocketServerConfig;
import com.melrizo.player.util.CacheCleaner;

import java.util.ArrayList;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModelTest {

    /**
     * Parses a v5 answer (flag plus data) with Gson and converts it to a Device, so each test
     * builds its record from inline JSON only.
     */
    private static Device device(String json) {
        return new Gson().fromJson(json, DeviceRestV5.class).convertToDevice();
    }

    @Test
    public void advancedKioskItemPlaysItsContentUnderTheKioskOverlay() {
        // The kiosk item runs for 20 s and holds an image asset i1 of 5 s, plus a touch icon.
        Device device = device("{\"flag\":true,\"data\":{\"_id\":\"d1\",\"accountId\":\"a\","
                + "\"currentType\":\"playlist\",\"currentPlaylistId\":\"p1\",\"playlist\":{\"_id\":\"p1\",\"assets\":["
                + "{\"_id\":\"k1\",\"type\":\"web\",\"appType\":\"advancedKiosk\",\"duration\":20,"
                + "\"kioskUrl\":\"https://kiosk.example/\",\"kioskShowTouchIcon\":true,\"kioskTouchScreenIconId\":\"icon.png\","
                + "\"kioskAsset\":{\"_id\":\"i1\",\"type\":\"file\",\"fileType\":\"image\",\"AWSS3ID\":\"image.png\",\"duration\":5}}]}}}");

        DisplayData data = (DisplayData) device.getPlayerData();

        // The item played is the inner image i1, but it keeps the kiosk's 20 s rather than its own
        // 5 s.
        Assets played = data.playlist.assets.get(0);
        assertEquals("i1", played._id);
        assertEquals(20.0, played.duration, 0);
        // parentKiosk leads back to the kiosk's settings, and a view width above zero is expected.
        assertEquals("https://kiosk.example/", played.parentKiosk.kioskUrl);
        assertTrue(played.parentKiosk.viewWidth > 0);
        // Two files are in use, the image and the touch icon; the icon comes second and is listed
        // under the MD5 hex of its id.
        assertEquals(2, device.getFileUsingList().size());
        assertEquals(CacheCleaner.md5Hex("icon.png"), device.getFileUsingList().get(1).fileName);
    }

    @Test
    public void weightedServersAllDownStillGiveOneOfThem() {
        ServerConfig config = new ServerConfig();
        config.serverItems = new ArrayList<>();
        // The main server has weight 0 and its flag set; the two others have weight 50 and are
        // marked inactive as of now.
        config.serverItems.add(config.genServerItem("https://main.example", 0, true));
        for (String domain : new String[] {"https://a.example", "https://b.example"}) {
            ServerItem item = config.genServerItem(domain, 50, false);
            item.isActive = false;
            item.inactiveTime = System.currentTimeMillis();
            config.serverItems.add(item);
        }

        // Although both weighted servers are inactive, the domain picked must still be one of
        // them, never the main one.
        assertTrue(config.getDomain(new Random()).matches("https://[ab]\\.example"));
    }

    @Test
    public void aServerThatAnsweredAgainIsNotDroppedForOneLaterFailure() {
        ServerConfig api = new ServerConfig();
        api.serverItems = new ArrayList<>();
        ServerItem item = api.genServerItem("https://a.example", 50, false);
        api.serverItems.add(item);
        SocketServerConfig socket = new SocketServerConfig();
        WSServer server = new WSServer("https://ws.example", "/ws", 50);
        socket.servers = new ArrayList<>();
        socket.servers.add(server);

        // Both lists fail once and then move their first failure an hour back. After one success,
        // a second failure must not count with that old failure, so both servers stay active.
        api.increaseFailed(item.domain);
        socket.increaseFailed(server.url);
        item.firstFailed -= 3600000;
        server.firstFailed -= 3600000;
        api.increaseSuccess(item.domain);
        socket.increaseSuccess(server.url);
        api.increaseFailed(item.domain);
        socket.increaseFailed(server.url);

        assertTrue(item.isActive);
        assertTrue(server.isActive);
    }

    @Test
    public void splitScreenZonesGetAudioAndPrimaryFromTheirAsset() {
        // audioZone 1 and primaryZone z2 point at the second zone; the first zone plays a
        // 3840×2160 video, and the second has no content.
        Device device = device("{\"flag\":true,\"data\":{\"_id\":\"d1\",\"accountId\":\"a\",\"currentType\":\"asset\","
                + "\"currentAssetId\":\"s1\",\"asset\":{\"_id\":\"s1\",\"type\":\"splitScreen\",\"audioZone\":1,"
                + "\"primaryZone\":\"z2\",\"screenZones\":["
                + "{\"id\":\"z1\",\"width\":0.5,\"height\":1,\"currentType\":\"asset\",\"currentAssetId\":\"v1\","
                + "\"asset\":{\"_id\":\"v1\",\"type\":\"file\",\"fileType\":\"video\",\"AWSS3ID\":\"v.mp4\",\"width\":3840,\"height\":2160}},"
                + "{\"id\":\"z2\",\"left\":0.5,\"width\":0.5,\"height\":1}]}}}");

        SplitScreenAsset split = (SplitScreenAsset) device.getPlayerData();

        assertNotNull(split);
        // audioZone is read as a zero-based index, so zone 1 is the second zone; primaryZone is
        // matched by id.
        assertFalse(split.screenZones.get(0).isSupportAudio);
        assertTrue(split.screenZones.get(1).isSupportAudio);
        assertTrue(split.screenZones.get(1).isPrimaryZone);
        // The 4K video in a zone is expected to count as a heavy zone.
        assertTrue(device.has4ZoneHeavy());
        // Only the video file is in use, since the second zone holds nothing.
        assertEquals(1, device.getFileUsingList().size());
    }
}
