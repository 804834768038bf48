/*
 * Plays playlists whose first slide is of one type and checks the view or state that type
 * produces. The types covered are an image, a screen-capture image, a document, a video, a stream,
 * a web page, a video link, a missing file and blank padding slides. Before the video tests, a
 * fake AVC decoder and a fake AAC decoder are registered with Robolectric's codec shadows so the
 * player finds codecs for sample.mp4. Web slides are checked through the WebView shadow's last
 * loaded URL. find searches the view tree depth-first for the first view of a given class.
 */
package com.melrizo.player.view.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.util.AesCipherUtil;
import com.melrizo.player.util.CacheCleaner;
import com.melrizo.player.view.main.VideoView;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.Options;

import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import app.slide.BlankSlideFragment;
import app.slide.ImageSlideFragment;

/**
 * Each slide type played from a playlist shows its content the way its type does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SlideTypesTest extends DisplayTestBase {

    private static Assets web(String id, String webType, String link) {
        // Web assets have no file type or key; webType and webLink carry the content.
        Assets asset = asset(id, "web", null, null, 5);
        asset.webType = webType;
        asset.webLink = link;
        return asset;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Pre-order search: the root first, then each child subtree in order, with null when
        // nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String loaded(Fragment slide) {
        // Returns the URL the slide's WebView last loaded, javascript: URLs included.
        return shadowOf(find(slide.getView(), WebView.class)).getLastLoadedUrl();
    }

    private static void registerDecoders() {
        // The decoder info cache is cleared so the codecs added below are seen.
        MediaCodecUtil.clearDecoderInfoCache();
        addDecoder("test.avc", "video/avc", MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline, true);
        addDecoder("test.aac", "audio/mp4a-latm", MediaCodecInfo.CodecProfileLevel.AACObjectLC, false);
    }

    private static void addDecoder(String name, String mime, int profile, boolean video) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        if (video) {
            // The video decoder advertises 1920×1080.
            format.setInteger(MediaFormat.KEY_WIDTH, 1920);
            format.setInteger(MediaFormat.KEY_HEIGHT, 1080);
        }
        // Only the video decoder gets a colour format; the audio decoder gets none and level 0.
        int[] colors = video ? new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible} : new int[0];
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = profile;
        level.level = video ? MediaCodecInfo.CodecProfileLevel.AVCLevel4 : 0;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(colors)
                        .build())
                .build());
        // Input and output buffers are 64,000 bytes each, and the codec copies input straight to
        // output.
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(64_000, 64_000, (in, out) -> {
            out.put(in);
        }));
    }

    @Test
    public void imageShowsWithItsScale() {
        Options options = new Options();
        // "zoom" must map to CENTER_CROP, the scale type asserted below.
        options.scaleImage = "zoom";
        DisplayFragment display = show(playlist(options, image("a"), image("b")));

        ImageView image = currentSlide(display).getView().findViewById(R.id.imageView);
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
    }

    @Test
    public void screenCaptureImageRefreshesWhenItsAssetChanges() throws Exception {
        // A 30 s screen-capture slide backed by page.html, so it stays up while the refresh is
        // awaited.
        Assets capture = asset("asset-image", "file", "image", "page.html", 30);
        capture.mAppType = "screenCapture";
        DisplayFragment display = show(playlist(new Options(), capture, image("b")));
        assertEquals("asset-image", slideName(display));

        // offline, the watcher polls at once and finds another file for the asset on the server
        for (int i = 0; i < 100 && !"Sample image".equals(slideName(display)); i++) {
            Thread.sleep(50);
            advance(100);
        }

        assertEquals("Sample image", slideName(display));
    }

    @Test
    public void documentPagesShowInTurn() {
        Assets document = asset("doc", "file", "document", "sample.pdf", 10);
        // Two pages in a 10 s slide: the page changes at 5 s and b follows at 10 s.
        document.docPages = java.util.Arrays.asList("sample.png", "sample.png");
        DisplayFragment display = show(playlist(new Options(), document, image("b")));

        Fragment first = currentSlide(display);
        assertEquals("doc", slideName(display));
        advance(5_000);
        assertEquals("doc", slideName(display));
        // The slide name is unchanged, but a different child fragment means the second page is
        // showing.
        assertNotSame(first, currentSlide(display));
        advance(5_000);
        assertEquals("b", slideName(display));
    }

    @Test
    public void videoPlaysAndTheSlideAdvances() {
        registerDecoders();
        DisplayFragment display = show(playlist(new Options(), asset("clip", "file", "video", "sample.mp4", 2), image("b")));

        VideoView video = find(currentSlide(display).getView(), VideoView.class);
        // The video plays on real threads, so this waits rather than advancing the clock.
        waitFor(() -> video.isPlaying());
        advance(2_000);
        assertEquals("b", slideName(display));
    }

    @Test
    public void aVideoBehindItsTimeKeepsTheScreenUntilItHasPlayedIt() {
        registerDecoders();
        Assets clip = asset("clip", "file", "video", "sample.mp4", 2);
        clip.srcDuration = 60;
        DisplayFragment display = show(playlist(new Options(), clip, image("b")));

        // With a 60 s source against a 2 s slide, the clip is still up at 2 s and b has taken over
        // by 4 s.
        advance(2_000);
        assertEquals("clip", slideName(display));
        advance(2_000);
        assertEquals("b", slideName(display));
    }

    @Test
    public void videoErrorRetriesThenShowsItsText() throws Exception {
        registerDecoders();
        // page.html given as a video is a file the decoders cannot play.
        DisplayFragment display = show(playlist(new Options(), asset("bad", "file", "video", "page.html", 60), image("b")));
        Fragment slide = currentSlide(display);

        // each failure is retried after a second; the player fails on its own threads
        for (int i = 0; i < 200 && !shown(slide.getView().findViewById(R.id.errorContainerId)); i++) {
            Thread.sleep(50);
            advance(250);
        }

        assertTrue(text(slide, R.id.errorTextId).contains(display.getString(R.string.playbackError)));
    }

    @Test
    public void streamPlaysThroughTheRemoteVideoPath() {
        registerDecoders();
        // A web asset marked as video streaming whose link is the server's mp4 file.
        Assets stream = web("live", null, server.url() + "/bucket/sample.mp4");
        stream.mAppType = "videoStreaming";
        DisplayFragment display = show(playlist(new Options(), stream, image("b")));

        VideoView video = find(currentSlide(display).getView(), VideoView.class);
        waitFor(() -> video.isPlaying());
    }

    @Test
    public void webPageLoadsRunsItsScriptAndSkipsOnMessage() throws Exception {
        Assets page = web("page", null, server.url() + "/bucket/page.html");
        // The script is stored encrypted; with a delay of 1, the 1 s advance after the page
        // finishes lets it load.
        page.javascriptRun = AesCipherUtil.encryptWithKey("javascript:window.ran=1", null);
        page.javascriptDelayExecute = 1;
        page.messagingRequired = true;
        DisplayFragment display = show(playlist(new Options(), page, image("b")));
        Fragment slide = currentSlide(display);
        WebView webView = find(slide.getView(), WebView.class);
        assertEquals(server.url() + "/bucket/page.html", loaded(slide));

        // onPageFinished is called directly, so the delayed script is scheduled from here.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, loaded(slide));
        advance(1_000);
        assertEquals("javascript:window.ran=1", loaded(slide));

        // Reflection reaches the bridge registered under the name Android, the way page script
        // would call it.
        Object bridge = shadowOf(webView).getJavascriptInterface("Android");
        Method receive = bridge.getClass().getMethod("receiveMessage", String.class);
        // A skipMedia command with value true ends the slide with no clock advance.
        receive.invoke(bridge, "{\"event\":\"sendDataToPlayer\",\"data\":{\"command\":\"skipMedia\",\"payload\":{\"value\":true}}}");
        idle();
        assertEquals("b", slideName(display));
    }

    @Test
    public void youtubeLinkPlaysInThePlayerPageThenThePlaylistMovesOn() {
        DisplayFragment display = show(playlist(new Options(),
                web("tube", "youtube", "https://www.youtube.com/watch?v=abc123"), image("b")));

        // The link's video id is carried into the player page URL.
        assertTrue(loaded(currentSlide(display)).startsWith("http://yt.player.example/?abc123"));
        // no source duration: the slide's own duration ends it
        advance(5_000);
        assertEquals("b", slideName(display));
    }

    @Test
    public void missingFileShowsTheToastAndResetsTheData() {
        DisplayFragment display = show(playlist(new Options(), image("a"), image("b")));
        // Deleting the cached file by its MD5 name leaves the next image slide without its file.
        App.getInstance().storageDirectories.deleteFile(CacheCleaner.md5Hex("sample.png"));

        advance(5_000);
        assertEquals(display.getString(R.string.missingFileToast), ShadowToast.getTextOfLatestToast());
        advance(100);
        // 100 ms after the toast, the saved device has lost its id.
        assertNull(App.getInstance().autoUpdateStore.getDevice()._id);
    }

    @Test
    public void blankSlidesPadAZoneOnPrimaryTimingAndHoldUntilThePrimaryMoves() {
        DisplayData data = playlist(new Options(), image("a"));
        data.usePrimaryZoneTiming = true;
        DisplayFragment display = open(data);
        // The zone, which holds one slide on primary timing, is told of three page items by hand.
        display.onPageItemsChanged(3, 0, Collections.emptyList());
        waitFor(() -> !slideName(display).isEmpty());

        // After onItemsChanged(1), a blank slide shows and holds through 10 s; onItemsChanged(3)
        // brings the image back.
        display.onItemsChanged(1, Collections.emptyList());
        advance(1_000);
        assertTrue(currentSlide(display) instanceof BlankSlideFragment);
        advance(10_000);
        assertTrue(currentSlide(display) instanceof BlankSlideFragment);
        display.onItemsChanged(3, Collections.emptyList());
        advance(1_000);
        assertTrue(currentSlide(display) instanceof ImageSlideFragment);
    }
}
