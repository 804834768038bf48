/*
 * Builds a split-screen asset from two half-width zones, shows it through DisplayTestBase and
 * checks the zone players inside the resulting fragment. The zone helper gives each zone a
 * two-image playlist whose slide names are the zone id followed by -1 and -2, so slideName tells
 * which slide a zone shows. With primary-zone timing respected, the right zone drops its own 5 s
 * slides and follows the left zone's 2 s timing, so both zones change slides together.
 */
package com.melrizo.player.view.splitscreen;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.melrizo.player.R;
import com.melrizo.player.view.display.DisplayFragment;
import com.melrizo.player.view.display.DisplayTestBase;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DeviceData;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.Options;
import com.melrizo.player.vo.Size;
import com.melrizo.player.vo.Zone;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.splitscreen.SplitScreenFragment;

/**
 * A split-screen asset: one player per zone in its part of the screen, each playing its
 * playlist, the zones on primary-zone timing changing slides with the primary zone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SplitScreenTest extends DisplayTestBase {

    /**
     * left is the fraction of screen width where the zone starts; each zone is half the width and
     * the full height.
     */
    private static Zone zone(String id, float left, double seconds, boolean primaryTiming) {
        DisplayData data = playlist(new Options(), asset(id + "-1", "file", "image", "sample.png", seconds),
                asset(id + "-2", "file", "image", "sample.png", seconds));
        Zone zone = new Zone();
        zone.id = id;
        zone.name = id;
        zone.left = left;
        zone.width = 0.5f;
        zone.height = 1f;
        zone.usePrimaryZoneTiming = primaryTiming;
        zone.currentType = "playlist";
        zone.playlist = data.playlist;
        // Each zone gets its own playlist id, and the zone's current playlist points at it, so the
        // two playlists stay apart.
        zone.playlist._id = "playlist-" + id;
        zone.currentPlaylistId = zone.playlist._id;
        return zone;
    }

    @Test
    public void zonesPlayTheirPlaylistsOnThePrimaryZoneTiming() {
        Assets split = asset("split", "splitScreen", null, null, 0);
        split.respectPrimaryZoneTiming = true;
        split.primaryZone = "left";
        // The right zone's own slides last 5 s; it follows the left zone's 2 s.
        split.screenZones = Arrays.asList(zone("left", 0f, 2, false), zone("right", 0.5f, 5, true));
        // The split asset is resolved against a 960 by 540 screen, matching the qualifiers, before
        // it is shown.
        activity.showContent(false, split.getSplitScreenAsset(DeviceData.fromLocal(), true, null, new Size(960, 540)), null);
        idle();

        // The shown player is found by the tag MainPlayerTag; its child fragments are one display
        // fragment per zone, left first.
        SplitScreenFragment shown = (SplitScreenFragment) activity.getSupportFragmentManager().findFragmentByTag("MainPlayerTag");
        List<Fragment> zones = shown.getChildFragmentManager().getFragments();
        assertEquals(2, zones.size());
        DisplayFragment left = (DisplayFragment) zones.get(0);
        DisplayFragment right = (DisplayFragment) zones.get(1);
        // Waits until both zones show their first slide and neither shows its status text.
        waitFor(() -> slideName(left).equals("left-1") && slideName(right).equals("right-1")
                && !shown(left.getView().findViewById(R.id.statusText)) && !shown(right.getView().findViewById(R.id.statusText)));

        // Advances in 250 ms steps, up to 5 s, until the left zone leaves its first slide; the
        // right zone must have moved at the same moment despite its 5 s slides.
        for (int i = 0; i < 20 && slideName(left).equals("left-1"); i++) {
            advance(250);
        }
        assertEquals("left-2", slideName(left));
        assertEquals("right-2", slideName(right));
        // Another 2 s, the left slide's length, brings both zones back to their first slides.
        advance(2_000);
        assertEquals("left-1", slideName(left));
        assertEquals("right-1", slideName(right));
        // Half of the 960 px width gives each zone 480 px, so the right zone's container starts at
        // 480.
        assertEquals(480, left.getView().getWidth());
        assertEquals(480, ((View) right.getView().getParent()).getLeft());
    }
}
