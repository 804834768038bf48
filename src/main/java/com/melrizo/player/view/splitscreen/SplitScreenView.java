/*
 * Divides the layout into rectangular zones, each a FrameLayout pinned between percentage
 * guidelines and hosting one PlayerFragment. setAsset clears everything through reset. Then, for
 * each zone with player data, it finds or creates the four edge guidelines, adds the frame, and
 * attaches a fragment, recording it in zonePlayers under the zone id. Guidelines live in two maps
 * keyed by their percentage, so zones sharing an edge reuse one guideline. The remaining public
 * methods read the zone list or pass a call on to every recorded player.
 */
package com.melrizo.player.view.splitscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentManager;

import com.melrizo.player.view.base.PlayerFragment;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.PlayerData;
import com.melrizo.player.vo.ScheduleItem;
import com.melrizo.player.vo.SplitScreenAsset;
import com.melrizo.player.vo.Zone;

import fragments.FragmentTransactions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SplitScreenView extends ConstraintLayout {

    /**
     * Rebuilt by cloning the layout in initLayout and reset; each new zone frame adds its four
     * connections and reapplies it.
     */
    private ConstraintSet constraintSet;
    /**
     * Maps a boxed float percentage to the guideline at that position; lookups need an exact float
     * match, so 0.5f and 0.50001f give two guidelines.
     */
    private HashMap verticalGuidelines;
    private HashMap horizontalGuidelines;
    /**
     * Zone list from the last asset; null until setAsset runs.
     */
    private List zones;
    /**
     * Zone id to its player fragment; zones whose fragment creation returned null are absent.
     */
    private Map zonePlayers;
    /**
     * Passed to every PlayerFragment created by the next setAsset.
     */
    private boolean audioEnabled;

    private void initLayout() {
        verticalGuidelines = new HashMap<>();
        horizontalGuidelines = new HashMap<>();
        constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        zonePlayers = new HashMap();
    }

    /**
     * Example: zones spanning 0 to 0.5 and 0.5 to 1 across the full height create vertical
     * guidelines at 0, 0.5 and 1 and horizontal ones at 0 and 1, with the second zone reusing 0.5,
     * 0 and 1.
     */
    private PlayerFragment createZonePlayer(FragmentManager fragmentManager, PlayerData
            playerData, float left, float top, float right, float bottom) {
        Guideline guideline1 = findVerticalGuideline(left);
        if (guideline1 == null) {
            guideline1 = createGuideline(ConstraintLayout.LayoutParams.VERTICAL, left);
        }

        Guideline guideline2 = findHorizontalGuideline(top);
        if (guideline2 == null) {
            guideline2 = createGuideline(ConstraintLayout.LayoutParams.HORIZONTAL, top);
        }

        Guideline guideline3 = findVerticalGuideline(right);
        if (guideline3 == null) {
            guideline3 = createGuideline(ConstraintLayout.LayoutParams.VERTICAL, right);
        }

        Guideline guideline4 = findHorizontalGuideline(bottom);
        if (guideline4 == null) {
            guideline4 = createGuideline(ConstraintLayout.LayoutParams.HORIZONTAL, bottom);
        }
        // The frame is added even when PlayerFragment.create returns null; only the fragment
        // transaction is skipped.
        View zoneFrame = createZoneFrame(guideline1, guideline2, guideline3, guideline4);
        PlayerFragment fragment = PlayerFragment.create(playerData, false, audioEnabled);
        if (fragment != null) {
            FragmentTransactions.add(fragmentManager, fragment, zoneFrame.getId());
        }
        return fragment;
    }

    private void addZonePlayer(FragmentManager fragmentManager, PlayerData playerData, Zone zone) {
        PlayerFragment fragment = createZonePlayer(fragmentManager, playerData, zone.left, zone.top,
                zone.getRight(), zone.getBottom());
        if (fragment != null) {
            zonePlayers.put(zone.id, fragment);
        }
    }

    /**
     * A width and height of 0 mean match-constraint, so the frame stretches between the
     * guidelines. Guidelines have no size, so connecting END to the right guideline's START and
     * BOTTOM to the bottom guideline's TOP puts the edges exactly on them.
     */
    private FrameLayout createZoneFrame(Guideline l, Guideline t, Guideline r, Guideline b) {
        FrameLayout zoneFrame = new FrameLayout(getContext());
        zoneFrame.setId(View.generateViewId());
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        zoneFrame.setLayoutParams(params);
        addView(zoneFrame);
        constraintSet.connect(zoneFrame.getId(), ConstraintSet.START, l.getId(), ConstraintSet
                .START);
        constraintSet.connect(zoneFrame.getId(), ConstraintSet.TOP, t.getId(), ConstraintSet.TOP);
        constraintSet.connect(zoneFrame.getId(), ConstraintSet.END, r.getId(), ConstraintSet.START);
        constraintSet.connect(zoneFrame.getId(), ConstraintSet.BOTTOM, b.getId(), ConstraintSet
                .TOP);
        // Applied after every frame so each zone gets its constraints as soon as it is added.
        constraintSet.applyTo(this);
        return zoneFrame;
    }

    /**
     * The percent is a fraction of the layout's width or height, from 0 to 1, and the guideline is
     * registered in the map for its orientation.
     */
    private Guideline createGuideline(int position, float percent) {
        Guideline guideline = new Guideline(getContext());
        guideline.setId(View.generateViewId());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT);
        params.orientation = position;
        params.guidePercent = percent;
        guideline.setLayoutParams(params);
        addView(guideline);
        HashMap map = null;
        if (position == ConstraintLayout.LayoutParams.VERTICAL) {
            map = verticalGuidelines;
        } else if (position == ConstraintLayout.LayoutParams.HORIZONTAL) {
            map = horizontalGuidelines;
        } else {
            throw new IllegalArgumentException("Orientation not support " + position);
        }
        map.put(percent, guideline);
        return guideline;
    }

    private Guideline findHorizontalGuideline(float percent) {
        return (Guideline) horizontalGuidelines.get(percent);
    }

    private Guideline findVerticalGuideline(float percent) {
        return (Guideline) verticalGuidelines.get(percent);
    }

    /**
     * Offers the key to every player rather than stopping at the first that handles it, and
     * returns true if any did.
     */
    public boolean anyZoneHandles(int keyCode) {
        Set<Map.Entry> entries = zonePlayers.entrySet();
        boolean handled = false;
        for (Map.Entry e : entries) {
            boolean isHandled = ((PlayerFragment) e.getValue()).handleKeyCode(keyCode);
            if (!handled && isHandled) {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Stops at the first player whose playback has started; false when there are no players.
     */
    public boolean anyZonePlaying() {
        Set<Map.Entry> entries = zonePlayers.entrySet();
        for (Map.Entry e : entries) {
            PlayerFragment playerFragment = (PlayerFragment) e.getValue();
            if (playerFragment.isPlaybackStarted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forwards page changes only to zones flagged usePrimaryZoneTiming whose player is a
     * DisplayFragment; other zones, and zones without a player, are skipped.
     */
    public void updatePrimaryZones(int groupIndex, int previousPageIndex,
                                   List scheduleItems) {
        if (zones != null && zones.size() > 0) {
            int size = zones.size();
            for (int i = 0; i < size; i++) {
                Zone zone = (Zone) zones.get(i);
                if (zone.usePrimaryZoneTiming) {
                    PlayerFragment player = getZonePlayer(zone.id);
                    if (player instanceof com.melrizo.player.view.display.DisplayFragment) {
                        ((com.melrizo.player.view.display.DisplayFragment) player)
                                .onPageItemsChanged(groupIndex, previousPageIndex, scheduleItems);
                    }
                }
            }
        }
    }

    /**
     * Same filtering as updatePrimaryZones, forwarding the changed item list with its index.
     */
    public void updatePrimaryZonesList(int differIndex, List scheduleItems) {
        if (zones != null && zones.size() > 0) {
            int size = zones.size();
            for (int i = 0; i < size; i++) {
                Zone zone = (Zone) zones.get(i);
                if (zone.usePrimaryZoneTiming) {
                    PlayerFragment player = getZonePlayer(zone.id);
                    if (player instanceof com.melrizo.player.view.display.DisplayFragment) {
                        ((com.melrizo.player.view.display.DisplayFragment) player).onItemsChanged
                                (differIndex, scheduleItems);
                    }
                }
            }
        }
    }

    /**
     * Resets each player but keeps them in zonePlayers and leaves their frames in place.
     */
    public void stopAllZones() {
        Set<Map.Entry> entries = zonePlayers.entrySet();
        for (Map.Entry e : entries) {
            ((PlayerFragment) e.getValue()).reset();
        }
    }

    /**
     * Zones without player data get no frame or fragment; the asset's kioskPlayer and
     * isSubResumeOnNext values are copied into each zone's player data before its fragment is
     * created.
     */
    public void setAsset(FragmentManager fragmentManager, SplitScreenAsset asset,
                         boolean audioEnabled) {
        zones = asset.screenZones;
        this.audioEnabled = audioEnabled;
        // Clearing first makes a second asset replace the first instead of stacking zones on top
        // of it.
        reset(fragmentManager);
        if (zones != null && zones.size() > 0) {
            int size = zones.size();
            for (int i = 0; i < size; i++) {
                Zone zone = (Zone) zones.get(i);
                PlayerData playerData = zone.getPlayerData();
                if (playerData != null) {
                    playerData.kioskPlayer = asset.kioskPlayer;
                    playerData.isSubResumeOnNext = asset.isSubResumeOnNext;
                    addZonePlayer(fragmentManager, playerData, zone);
                }
            }
        }
    }

    public void applyConfig(AppConfig appConfig) {
        Set<Map.Entry> entries = zonePlayers.entrySet();
        for (Map.Entry e : entries) {
            PlayerFragment player = (PlayerFragment) e.getValue();
            player.applyConfig(appConfig);
        }
    }

    public void applyPlaybackState(boolean showVideoOverlay, boolean reset) {
        Set<Map.Entry> entries = zonePlayers.entrySet();
        for (Map.Entry e : entries) {
            PlayerFragment player = (PlayerFragment) e.getValue();
            player.applyTransition(showVideoOverlay, reset);
        }
    }

    /**
     * The constraint set is recloned after removeAllViews, so it no longer refers to the removed
     * frames and guidelines.
     */
    public void reset(FragmentManager fragmentManager) {
        FragmentTransactions.clear(fragmentManager);
        removeAllViews();
        verticalGuidelines.clear();
        horizontalGuidelines.clear();
        constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        zonePlayers.clear();
    }

    /**
     * Null when the zone has no player or setAsset has not run.
     */
    public PlayerFragment getZonePlayer(String zoneId) {
        return (PlayerFragment) zonePlayers.get(zoneId);
    }

    /**
     * Asks every player for a transition without stopping early and returns true if any reported a
     * change.
     */
    public boolean updateAllZones(boolean force, boolean themeChanged) {
        Set<Map.Entry> entries = zonePlayers.entrySet();
        boolean changed = false;
        for (Map.Entry e : entries) {
            boolean playerChanged = ((PlayerFragment) e.getValue()).requestTransition(force,
                    themeChanged);
            if (!changed && playerChanged) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * initLayout creates the maps every other method uses, so it has to run here first.
     */
    public SplitScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    /**
     * Example: a schedule zone named Lobby with current item Morning and player name Video gives
     * "Zone Name: Lobby; Type: schedule; Schedule Name: Morning; Video". Lines are joined by
     * newlines with none after the last, and the zones come from setAsset.
     */
    public String getSplitScreenLog() {
        StringBuilder sb = new StringBuilder();
        int length = zones.size();

        for (int i = 0; i < length; i++) {
            Zone zone = (Zone) zones.get(i);
            sb.append("Zone Name: ");
            sb.append(zone.name);
            sb.append("; ");
            sb.append("Type: ");
            sb.append(zone.currentType);

            if ("schedule".equals(zone.currentType)) {
                ScheduleItem currentItem = zone.findCurrentSchedule();
                if (currentItem != null) {
                    sb.append("; Schedule Name: ");
                    sb.append(currentItem.name);
                }
            }

            PlayerFragment player = (PlayerFragment) zonePlayers.get(zone.id);
            if (player != null) {
                sb.append("; ");
                sb.append(player.getPlayerName());
            }

            if (i < length - 1) {
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * Drops the guideline and player references; child views and fragments are left untouched
     * here.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        verticalGuidelines.clear();
        horizontalGuidelines.clear();
        zonePlayers.clear();
    }
}
