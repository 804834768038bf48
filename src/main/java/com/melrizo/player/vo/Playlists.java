/*
 * Gson model of a playlist and its assets, plus aggregate queries that fan out over each asset:
 * cached files in use, change detection, zone counts, video checks and screen-capture updates.
 * Each method handles a null assets list, mostly by treating it as empty.
 */
package com.melrizo.player.vo;

import android.text.TextUtils;

import com.melrizo.player.util.CacheCleaner;
import com.melrizo.player.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Playlists implements Serializable {
    @SerializedName("name")
    public String       name;
    @SerializedName("_id")
    public       String       _id;
    @SerializedName("totalDuration")
    public       Integer      totalDuration;
    @SerializedName("assets")
    public       List<Assets> assets          = null;
    @SerializedName("options")
    public       Options      options;
    @SerializedName("lastUpdatedDate")
    public       String       lastUpdatedDate = "1970-01-01T00:00:00.000Z";
    @SerializedName("color")
    public       String       color;

    ///////////////////store target tags
    public List<String> targetTags;

    /**
     * Collects the cache keys of files this playlist needs: each asset's own list, the MD5 of each
     * kiosk touch-screen icon id, and the MD5 of the background MP3 id. Empty hashes are skipped
     * and duplicates are kept.
     */
    public List<FileUsing> getFileUsingList() {
        List<FileUsing> list = new ArrayList<>();
        if (assets != null) {
            for (Assets asset : assets) {
                list.addAll(asset.getFileUsingList());
                if (asset.parentKiosk != null && asset.parentKiosk.isHaveKiosk()) {
                    String md5 = CacheCleaner.md5Hex(asset.parentKiosk.getKioskTouchScreenIconId());
                    if (!TextUtils.isEmpty(md5)) {
                        list.add(new FileUsing(md5));
                    }
                }
            }
        }
        if (options != null) {
            // getBgMp3Id is null unless the audio is an MP3 with an id; an empty hash is not
            // added.
            String md5 = CacheCleaner.md5Hex(options.getBgMp3Id());
            if (!TextUtils.isEmpty(md5)) {
                list.add(new FileUsing(md5));
            }
        }

        return list;
    }

    /**
     * True when other has a later lastUpdatedDate or its assets differ. A later date on this side
     * alone does not count, and the asset comparison runs in either case.
     */
    public boolean isUpdated(Playlists other) {
        long lastDate = DateUtils.toMillis(lastUpdatedDate);
        long anotherLastDate = DateUtils.toMillis(other.lastUpdatedDate);
        if (anotherLastDate > lastDate) {
            return true;
        }
        if (assets == null || other.assets == null) {
            // Null counts as size 0, so a null list compared with an empty one is not a change.
            return (assets == null ? 0 : assets.size()) != (other.assets == null ? 0 : other.assets.size());
        }
        if (assets.size() != other.assets.size()) {
            return true;
        }
        // Assets are paired by position, not matched by id.
        for (int i = 0, size = assets.size(); i < size; i++) {
            if (assets.get(i).isUpdated(other.assets.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Largest zone count of any asset, or 0 with no assets; zoneHeavyCount below works the same
     * way.
     */
    public int zoneCount() {
        int r = 0;
        if (assets != null) {
            for (int i = 0, size = assets.size(); i < size; i++) {
                int c = assets.get(i).zoneCount();
                if (c > r) {
                    r = c;
                }
            }
        }
        return r;
    }

    public boolean isHaveVideo() {
        if (assets != null) {
            for (int i = 0, size = assets.size(); i < size; i++) {
                if (assets.get(i).isHaveVideo()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasVideo4K() {
        if (assets != null) {
            for (int i = 0, size = assets.size(); i < size; i++) {
                if (assets.get(i).hasVideo4K()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // After a size prefix, lists each asset's S3 id and converted id separated by "|||";
        // nothing is added for an empty list.
        StringBuilder assetS3IDs = new StringBuilder();
        if (assets != null && !assets.isEmpty()) {
            assetS3IDs.append("SIZE: ").append(assets.size());
            for (int i = 0; i < assets.size(); i++) {
                assetS3IDs.append(assets.get(i).aWSS3ID).append("|||")
                          .append(assets.get(i).mConvertedS3ID).append("|||");
            }
        }
        return "name:" + name + " - totalDuration:" + totalDuration + " - assets:" + assetS3IDs;
    }

    public int zoneHeavyCount() {
        int r = 0;
        if (assets != null) {
            for (int i = 0, size = assets.size(); i < size; i++) {
                int c = assets.get(i).zoneHeavyCount();
                if (c > r) {
                    r = c;
                }
            }
        }
        return r;
    }

    public void updateScreenCapture(Assets assetData) {
        if (assets != null) {
            for (int i = 0, size = assets.size(); i < size; i++) {
                // Forwards assetData to each asset in list order.
                assets.get(i).updateScreenCapture(assetData);
            }
        }
    }
}
