package com.melrizo.player.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.view.display.DisplayTestBase;
import com.melrizo.player.vo.Options;
import com.melrizo.player.vo.PowerByMelriZo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.player.ui.ClockOverlayFragment;
import fragments.FragmentTransactions;

/**
 * Around the slides: background music, the watermark, the offline indicator and the
 * clock overlay on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class OverlaysTest extends DisplayTestBase {

    private static Options music(String type) {
        Options options = new Options();
        options.backgroundAudioType = type;
        return options;
    }

    @Test
    public void backgroundMusicPlaysFromAUrlAndAFileAndYieldsToVideoUnlessItHasPriority() {
        BackgroundMusicView musicView = activity.findViewById(R.id.backgroundMusicView);
        Options url = music("url");
        url.backgroundAudio = server.url() + "/files/page.html";
        show(playlist(url, image("a")));
        assertTrue(musicView.isPlaying());
        assertEquals(url.backgroundAudio, shadowOf((WebView) musicView.getChildAt(0)).getLastLoadedUrl());

        show(playlist(url, asset("v", "file", "video", "sample.mp4", 5)));
        assertFalse(musicView.isPlaying());
        App.getInstance().preferences.setBackgroundMusicPriority(true);
        show(playlist(url, asset("v", "file", "video", "sample.mp4", 5)));
        assertTrue(musicView.isPlaying());

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Options file = music("mp3");
        file.backgroundAudioAWSS3ID = "sample.mp4";
        show(playlist(file, image("b")));
        waitFor(() -> musicView.isPlaying() && musicView.getChildCount() == 0);
    }

    @Test
    public void watermarkAndOfflineIndicatorShowWhenTheDeviceSaysSo() {
        PowerByMelriZo watermark = new PowerByMelriZo();
        watermark.fileURL = server.url() + "/files/sample.png";
        activity.showContent(false, playlist(new Options(), image("a")), watermark);
        idle();
        PowerByMelrizoView poweredBy = activity.findViewById(R.id.poweredByView);
        ImageView mark = (ImageView) poweredBy.getChildAt(0);
        waitFor(() -> mark.getDrawable() != null);
        activity.showContent(false, playlist(new Options(), image("a")), null);
        idle();
        assertEquals(0, poweredBy.getChildCount());

        OfflineIndicatorView offline = null;
        ViewGroup root = (ViewGroup) poweredBy.getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof OfflineIndicatorView) {
                offline = (OfflineIndicatorView) root.getChildAt(i);
            }
        }
        assertFalse(offline.isShown());
        activity.viewModel.setOfflineIndicator(true);
        shadowOf(App.getInstance().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.viewModel.onNetworkChange(false);
        advance(60_000);
        assertTrue(offline.isShown());
    }

    @Test
    public void clockOverlayShowsTheTimeAndMoves() {
        FrameLayout container = activity.findViewById(R.id.playerContainer);
        FragmentTransactions.add(activity.getSupportFragmentManager(), ClockOverlayFragment.newInstance("Lobby", true, "9-17"), container.getId());
        advance(100);
        android.widget.TextView clock = activity.findViewById(R.id.clockText);
        assertTrue(clock.getText().toString().contains("Lobby"));
        int gravity = ((FrameLayout.LayoutParams) clock.getLayoutParams()).gravity;
        boolean moved = false;
        for (int i = 0; i < 20 && !moved; i++) {
            advance(5_000);
            moved = ((FrameLayout.LayoutParams) clock.getLayoutParams()).gravity != gravity;
        }
        assertTrue(moved);
    }
}
