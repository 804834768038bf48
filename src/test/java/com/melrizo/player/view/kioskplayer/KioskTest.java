/*
 * Each test shows a playlist in a DisplayFragment through DisplayTestBase, then works it the way a
 * viewer or a page would: a tap on the kiosk overlay, session messages sent to the activity's
 * message router, or messages passed to a web slide's JavaScript bridge. After each step it
 * advances the player's clock and checks which views are shown, which fragments exist under their
 * tags and which activities were started. child picks views out of the kiosk overlay by type, and
 * tap builds the touch gesture. The third test also pauses, stops and restarts the activity to
 * check what the web slide keeps or drops across that cycle.
 */
package com.melrizo.player.view.kioskplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import app.slide.WebSlideFragment;
import app.ui.SessionFragment;

import com.melrizo.player.view.display.DisplayFragment;
import com.melrizo.player.view.display.DisplayTestBase;
import com.melrizo.player.view.main.KioskView;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.KioskAsset;
import com.melrizo.player.vo.KioskSession;
import com.melrizo.player.vo.NavigationConfig;
import com.melrizo.player.vo.Options;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

/**
 * Kiosk overlay: the touch icon opens the kiosk page with its bar until the timeout; kiosk
 * sessions: a session plays its players, then the main player comes back when its duration ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class KioskTest extends DisplayTestBase {

    /**
     * Returns the first direct child, in index order, that is an instance of the type, or null
     * when there is none. Grandchildren are not searched, so each lookup here expects the WebView,
     * ImageView or KioskNavLayout to sit directly in the KioskView.
     */
    private static <T extends View> T child(ViewGroup parent, Class<T> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) {
                return type.cast(parent.getChildAt(i));
            }
        }
        return null;
    }

    /**
     * One gesture at (10, 10) in the view's own coordinates: a down and then an up 50 ms later,
     * both with the same down time so the view takes them as one tap.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void touchIconOpensTheKioskPageWithItsBarUntilTheTimeout() {
        DisplayData data = playlist(new Options(), asset("a", "file", "image", "sample.png", 5));
        data.deviceData.playbackEnable = false;
        KioskAsset kiosk = new KioskAsset();
        kiosk.kioskUrl = server.url() + "/files/page.html";
        // Paired with advance(10_000) below: the page is open after the tap and hidden once ten
        // thousand milliseconds have passed, so the test takes this value as seconds.
        kiosk.kioskTimeout = 10;
        kiosk.kioskShowTouchIcon = true;
        kiosk.kioskTouchIconLocation = "bottomRight";
        kiosk.kioskTouchScreenIconSize = 64;
        kiosk.kioskTouchScreenIconId = "sample.png";
        kiosk.navigationConfig = new NavigationConfig();
        kiosk.navigationConfig.iconPos = "top-right";
        kiosk.navigationConfig.style = "label";
        kiosk.navigationConfig.inPageNav = true;
        data.kioskAsset = kiosk;
        DisplayFragment display = show(data);

        // Before any touch, the overlay and its touch icon are shown while the kiosk page stays
        // hidden.
        KioskView kioskView = display.getKioskView();
        WebView page = child(kioskView, WebView.class);
        assertTrue(kioskView.isShown());
        assertTrue(child(kioskView, ImageView.class).isShown());
        assertTrue(!page.isShown());

        // The tap goes to the overlay itself, and the 500 ms advance gives the page time to open
        // before the checks.
        tap(kioskView);
        advance(500);
        assertTrue(page.isShown());
        // The page loads exactly the configured kiosk URL, with nothing added to it.
        assertEquals(kiosk.kioskUrl, shadowOf(page).getLastLoadedUrl());
        KioskNavLayout bar = child(kioskView, KioskNavLayout.class);
        assertTrue(bar.isShown());
        // back, forward and home
        assertEquals(3, bar.getChildCount());

        // The children are looked up again after the timeout, and both the page and its bar must
        // be hidden by then.
        advance(10_000);
        assertTrue(!child(kioskView, WebView.class).isShown());
        assertTrue(!child(kioskView, KioskNavLayout.class).isShown());
    }

    @Test
    public void sessionOpensItsPlayersAndReturnsToTheMainPlayerWhenItsDurationEnds() throws Exception {
        // The main player has two 5-second image slides, a and b, so without interruption b would
        // follow a at the 5-second mark.
        DisplayFragment main = show(playlist(new Options(), asset("a", "file", "image", "sample.png", 5),
                asset("b", "file", "image", "sample.png", 5)));
        ComponentName other = new ComponentName("com.example.other", "com.example.other.ShowActivity");
        // The other app's activity is registered with the package manager so that the intent URL
        // below resolves to it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(other);
        String content = "{\"id\":\"k\",\"type\":\"asset\",\"duration\":10,\"asset\":{\"_id\":\"k\",\"name\":\"k\","
                + "\"type\":\"file\",\"fileType\":\"image\",\"aWSS3ID\":\"sample.png\",\"duration\":10}}";
        String intent = "{\"type\":\"link\",\"duration\":10,\"url\":\"intent:#Intent;component=" + other.flattenToShortString() + ";end\"}";
        // The session carries sid s1 and two players: asset player k, which shows one image for 10
        // s, and a link player whose intent: URL names the other app's component, also for 10 s.
        KioskSession session = activity.messageRouter.parseSession(null,
                new JSONObject("{\"id\":\"session\",\"sid\":\"s1\",\"args\":[" + content + "," + intent + "]}"));
        idle();

        activity.messageRouter.handleSessionPlayer(session, new JSONObject("{\"sid\":\"s1\",\"args\":[" + content + "]}"));
        idle();
        SessionFragment sessionFragment = (SessionFragment) activity.getSupportFragmentManager().findFragmentByTag("s1");
        // The session fragment is tagged with the sid (s1), and its players are tagged with the
        // sid, an underscore and the player id (s1_k).
        KioskPlayerFragment player = (KioskPlayerFragment) sessionFragment.getChildFragmentManager().findFragmentByTag("s1_k");
        waitFor(() -> player.getChildFragmentManager().getFragments().size() == 1
                && slideName((DisplayFragment) player.getChildFragmentManager().getFragments().get(0)).equals("k"));
        // Five seconds into the session the main player is still on a, so its slide has not moved
        // on while the session plays.
        advance(5_000);
        assertEquals("a", slideName(main));

        activity.messageRouter.handleSessionPlayer(session, new JSONObject("{\"sid\":\"s1\",\"args\":[" + intent + "]}"));
        // Handing the link player to the session starts the named component, which the shadow
        // application records as the next started activity.
        assertEquals(other, shadowOf(activity.getApplication()).getNextStartedActivity().getComponent());

        advance(5_000);
        // After 10 s in total, k's duration has run out and its player fragment has left the
        // session.
        assertTrue(sessionFragment.getChildFragmentManager().findFragmentByTag("s1_k") == null);
        advance(5_000);
        // Another 5 s and the main player has gone on from a to b, so it resumed after the
        // session.
        assertEquals("b", slideName(main));
    }

    @Test
    public void pageSessionsIntentPlayerLeavesWithoutACrashAndThePlayerReturnsAfterItsDuration() throws Exception {
        // A web slide that needs messaging exposes a JavaScript interface named Android, and the
        // test uses it to send messages as the page would.
        Assets page = asset("page", "web", null, null, 60);
        page.webLink = server.url() + "/files/page.html";
        page.messagingRequired = true;
        DisplayFragment main = show(playlist(new Options(), page, image("b")));
        WebSlideFragment<?, ?> slide = (WebSlideFragment<?, ?>) currentSlide(main);
        Object bridge = shadowOf(slide.getWebView()).getJavascriptInterface("Android");
        // The bridge is reached by reflection through its receiveMessage(String) method, so its
        // class does not need to be named here.
        Method receive = bridge.getClass().getMethod("receiveMessage", String.class);
        ComponentName other = new ComponentName("com.example.other", "com.example.other.ShowActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(other);
        String session = "{\"sid\":\"s1\",\"args\":[{\"type\":\"link\",\"duration\":10,\"url\":\"intent:#Intent;component="
                + other.flattenToShortString() + ";end\"}]}";
        // loadMedias comes first and playMedia second, both with the same session payload (sid s1
        // and one intent link lasting 10 s).
        receive.invoke(bridge, "{\"event\":\"sendDataToPlayer\",\"data\":{\"command\":\"loadMedias\",\"payload\":" + session + "}}");
        receive.invoke(bridge, "{\"event\":\"sendDataToPlayer\",\"data\":{\"command\":\"playMedia\",\"payload\":" + session + "}}");
        idle();
        assertEquals(other, shadowOf(activity.getApplication()).getNextStartedActivity().getComponent());

        // the other app is in front: the player stops, releasing the page and its session
        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and stopping the activity stands for the other app coming to the front, and the
        // session fragment s1 must be gone afterwards.
        controller.pause().stop();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("s1") == null);
        // after the session's duration the player is brought to the front again
        advance(10_000);
        boolean back = false;
        // Every started intent still queued is drained, because the relaunch that carries the
        // KEEP_ON_TOP action may follow other intents.
        for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            back |= "KEEP_ON_TOP".equals(started.getAction());
        }
        assertTrue(back);
        // The stopped slide has released its WebView, and restarting and resuming the activity has
        // to give it a new one that is shown.
        assertTrue(slide.getWebView() == null);
        controller.restart().resume();
        idle();
        assertTrue(slide.isResumed() && slide.getWebView().isShown());
    }
}
