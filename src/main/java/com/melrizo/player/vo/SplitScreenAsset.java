/*
 * Describes a screen split into zones, compares itself with another version of the same layout,
 * and hands each zone the flags it needs to play. updateZoneProperties pushes device data, audio,
 * background music, primary-zone and parent size settings into the zones, and Zone reads them in
 * its Resource overrides.
 */
package com.melrizo.player.vo;

import android.text.TextUtils;

import com.melrizo.player.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class SplitScreenAsset extends PlayerData {
    public static final int NO_BACKGROUND_MUSIC = -1;

    public String id;
    public boolean respectPrimaryZoneTiming;
    public String primaryZone;
    public Integer audioZone;
    public int backGroundMusicZone = NO_BACKGROUND_MUSIC;
    public String orientation;
    public double duration;
    public List<Zone> screenZones;
    public String originalFileName;
    public Size parentSize;
    public String lastUpdatedDate;
    public String type;

    public List<FileUsing> getFileUsingList() {
        List<FileUsing> contents = new ArrayList<>();
        if (screenZones != null) {
            for (Zone zone : screenZones) {
                contents.addAll(zone.getFileUsingList());
            }
        }

        return contents;
    }

    /**
     * Duration is in seconds, so 12.5 gives 12500 ms, with any fraction of a millisecond dropped.
     */
    public long getScheduleDuration() {
        return (long) (duration * 1000);
    }

    /**
     * Requires id and both zone lists to be non-null. A differing id or zone count makes the
     * layouts differ at once. Otherwise zones are compared by index, and an empty id against a
     * non-empty one, differing non-empty ids, or any change in position makes them differ.
     */
    public boolean isDiffAsset(SplitScreenAsset asset) {
        if (id.equals(asset.id) && screenZones.size() == asset.screenZones.size()) {
            int zoneNum = screenZones.size();
            for (int i=0; i<zoneNum; i++) {
                Zone zone1 = screenZones.get(i);
                Zone zone2 = asset.screenZones.get(i);

                if (TextUtils.isEmpty(zone1.id) && !TextUtils.isEmpty(zone2.id) ||
                        !TextUtils.isEmpty(zone1.id) && !zone1.id.equals(zone2.id) ||
                        zone1.isDiffPosition(zone2)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Indexes the other asset by this asset's zone count, so the other asset must have at least as
     * many zones.
     */
    public boolean isDiffAssignmentZones(SplitScreenAsset asset) {
        int zoneNum = screenZones.size();
        for (int i=0; i<zoneNum; i++) {
            Zone zone1 = screenZones.get(i);
            Zone zone2 = asset.screenZones.get(i);

            if (zone1.isAssignmentChange(zone2) || zone1.isDiffAssignment(zone2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the other asset's update time is strictly later than this one's.
     */
    public boolean isDiffTimeLastUpdate(SplitScreenAsset asset) {
        return DateUtils.parseTimeMillis(asset.lastUpdatedDate) > DateUtils.parseTimeMillis(lastUpdatedDate);
    }

    public boolean isSupportBackgroundMusic() {
        // The zone index must exist: index 2 with three zones is supported, but with two zones it
        // is not.
        return backGroundMusicZone > NO_BACKGROUND_MUSIC && screenZones != null && screenZones.size() > backGroundMusicZone;
    }

    public void updateZoneProperties() {
        if (screenZones != null) {
            int zoneNum = screenZones.size();
            for (int i=0; i<zoneNum; i++) {
                Zone zone = screenZones.get(i);
                zone.deviceData = deviceData;
                zone.mSupportBackgroundMusic = i == backGroundMusicZone;
                // With no audioZone set, every zone gets audio when the asset allows it; otherwise
                // only the zone at that index does.
                zone.isSupportAudio = isSupportAudio && (audioZone == null || audioZone == i);
                zone.isPrimaryZone = zone.id != null && zone.id.equals(primaryZone);
                zone.parentSize = parentSize;
            }
        }
    }
}
