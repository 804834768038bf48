/*
 * Deserialized content assignment whose currentType string selects which of the asset, playlist or
 * schedule fields is in use; for "schedule", most methods look at the first schedule item and then
 * at its own asset or playlist. The query methods (video, 4K, zone counts, names, ids) all follow
 * that same dispatch and fall back to false, 0, "" or null when nothing matches. getPlayerData
 * turns the assignment into something playable: a split-screen asset when one applies, otherwise a
 * DisplayData filled from the abstract device hooks that subclasses supply. The
 * isAssignmentChange, isDiffAssignment and isDiffLastUpdateDate methods compare this instance with
 * a newer one.
 */
package com.melrizo.player.vo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class Resource implements Serializable {

    @SerializedName("currentType")
    public String currentType;

    /**
     * Gson also accepts the key "currentAssetID" for this field.
     */
    @SerializedName(value="currentAssetId", alternate = "currentAssetID")
    public String currentAssetId;

    @SerializedName("currentPlaylistId")
    public String currentPlaylistId;

    @SerializedName("currentScheduleId")
    public String currentScheduleId;

    @SerializedName("scale")
    public String scale;

    /**
     * Kept as a string; getDocumentDuration parses it and multiplies it by 1000.
     */
    @SerializedName("documentDuration")
    public String documentDuration;

    @SerializedName("asset")
    public Assets asset;

    @SerializedName("playlist")
    public Playlists playlist;

    @SerializedName("schedule")
    public ScheduleV5 schedule;

    @SerializedName("lastUpdatedDate")
    public String lastUpdatedDate;

    /**
     * The abstract hooks below supply device and view values that createDisplayData and the kiosk
     * helpers copy into each result.
     */
    protected abstract DeviceData getDeviceData();

    protected abstract boolean getSupportAudio();

    protected abstract Size getPercentSize();

    protected abstract Size getSize();

    protected abstract boolean isSupportBackgroundMusic();

    protected abstract int getViewWidth();

    protected abstract int getViewHeight();

    /**
     * For a schedule, only the first schedule item is checked; a schedule with no items, or an
     * item of another type, gives false.
     */
    public boolean isHaveVideo() {
        if ("asset".equals(this.currentType) && asset != null) return asset.isHaveVideo();
        if ("playlist".equals(this.currentType) && playlist != null) return playlist.isHaveVideo();
        if ("schedule".equals(this.currentType)) {
            ScheduleItem scheduleItem = findCurrentSchedule();
            if (scheduleItem != null) {
                if ("asset".equals(scheduleItem.type) && scheduleItem.asset != null)
                    return scheduleItem.asset.isHaveVideo();
                if ("playlist".equals(scheduleItem.type) && scheduleItem.playlist != null)
                    return scheduleItem.playlist.isHaveVideo();
            }
        }
        return false;
    }

    /**
     * The resource argument must be non-null; only ids are compared, never the content objects.
     * For example, this asset "a1" against "a2" gives true, this empty id against "a1" gives true,
     * and two empty ids give false. A type outside the three known ones gives false.
     */
    public boolean isAssignmentChange(Resource resource){
        if(TextUtils.isEmpty(this.currentType)) return !TextUtils.isEmpty(resource.currentType);
        if(!this.currentType.equals(resource.currentType)) return true;

        switch (this.currentType) {
            case "asset":
                return (!TextUtils.isEmpty(currentAssetId) && !currentAssetId.equals(resource.currentAssetId))
                        || (TextUtils.isEmpty(currentAssetId) && !TextUtils.isEmpty(resource.currentAssetId));

            case "playlist":
                return (!TextUtils.isEmpty(currentPlaylistId) && !currentPlaylistId.equals(resource.currentPlaylistId))
                        || (TextUtils.isEmpty(currentPlaylistId) && !TextUtils.isEmpty(resource.currentPlaylistId));

            case "schedule":
                return (!TextUtils.isEmpty(currentScheduleId) && !currentScheduleId.equals(resource.currentScheduleId))
                        || (TextUtils.isEmpty(currentScheduleId) && !TextUtils.isEmpty(resource.currentScheduleId));
        }
        return false;
    }

    /**
     * Resolves the content like isHaveVideo.
     */
    public boolean hasVideo4K() {
        // Same dispatch as isHaveVideo, with a false result when nothing resolves.
        if ("asset".equals(this.currentType) && asset != null) return asset.hasVideo4K();
        if ("playlist".equals(this.currentType) && playlist != null) return playlist.hasVideo4K();
        if ("schedule".equals(this.currentType)) {
            ScheduleItem scheduleItem = findCurrentSchedule();
            if (scheduleItem != null) {
                if ("asset".equals(scheduleItem.type) && scheduleItem.asset != null)
                    return scheduleItem.asset.hasVideo4K();
                if ("playlist".equals(scheduleItem.type) && scheduleItem.playlist != null)
                    return scheduleItem.playlist.hasVideo4K();
            }
        }
        return false;
    }

    /**
     * Needs a type plus any one non-empty id; it does not check that the id belongs to that type.
     */
    public boolean isAssignment(){
        return  !TextUtils.isEmpty(this.currentType) && (
                    !TextUtils.isEmpty(this.currentAssetId)
                    || !TextUtils.isEmpty(this.currentPlaylistId)
                    ||  !TextUtils.isEmpty(this.currentScheduleId)
                );
    }

    /**
     * Prefers the content's name and falls back to the id; an unknown type gives "".
     */
    public String getCurrentContent() {
        String content = "";
        if ("asset".equals(this.currentType)) {
            content = currentAssetId;
            if (asset != null && !TextUtils.isEmpty(asset.getName()))
                content = asset.getName();

        } else if ("playlist".equals(this.currentType)) {
            content = currentPlaylistId;
            if (playlist != null && !TextUtils.isEmpty(playlist.name))
                content = playlist.name;

        } else if ("schedule".equals(this.currentType)) {
            content = currentScheduleId;
            if (schedule != null && !TextUtils.isEmpty(schedule.name))
                content = schedule.name;
        }
        return content;
    }

    /**
     * An unknown or empty type gives null.
     */
    public String getCurrentId() {
        if ("asset".equals(this.currentType)) {
            return currentAssetId;

        } else if ("playlist".equals(this.currentType)) {
            return currentPlaylistId;

        } else if ("schedule".equals(this.currentType)){
            return currentScheduleId;
        }
        return null;
    }

    public List<Schedule> getSchedules(){
       List<Schedule> schedules = new ArrayList<>();

        // Adds one Schedule even when findCurrentSchedule returns null. A playlist assignment
        // gives an empty list.
        if("schedule".equals(this.currentType) && !TextUtils.isEmpty(this.currentScheduleId)){
            ScheduleItem scheduleItem = findCurrentSchedule();
            schedules.add(new Schedule(this.currentScheduleId, scheduleItem));

        }else if("asset".equals(this.currentType) && asset != null){
            schedules.addAll(asset.getSchedules());
        }

        return schedules;
    }

    public void updateScreenCapture(Assets kioskAsset){
        if("asset".equals(this.currentType) && this.asset != null) {
            this.asset.updateScreenCapture(kioskAsset);

        }else if("playlist".equals(this.currentType)  && this.playlist != null){
            this.playlist.updateScreenCapture(kioskAsset);

        }else if("schedule".equals(this.currentType)){
            ScheduleItem scheduleItem = findCurrentSchedule();
            if(scheduleItem == null) return;

            if("asset".equals(scheduleItem.type) && scheduleItem.asset != null) {
                scheduleItem.asset.updateScreenCapture(kioskAsset);

            }else if("playlist".equals(scheduleItem.type) && scheduleItem.playlist != null){
                scheduleItem.playlist.updateScreenCapture(kioskAsset);
            }
        }
    }

    /**
     * Compares only the content of this instance's type, using isUpdated or isDiffSchedule, and
     * does not compare r's type. An empty type gives false. In the schedule case, the first item
     * of each side is compared.
     */
    public boolean isDiffAssignment(Resource r){
        if(TextUtils.isEmpty(this.currentType)) {
            return false;
        }

        boolean different = false;
        switch (this.currentType){
            case "asset":
                if((asset == null && r.asset != null) || (asset != null && r.asset == null)
                        || (asset != null && asset.isUpdated(r.asset))){
                    different = true;
                }
                break;

            case "playlist":
                if((playlist== null && r.playlist != null) || (playlist != null && r.playlist == null)
                        || (playlist != null && playlist.isUpdated(r.playlist))){
                    different = true;
                }
                break;

            case "schedule":
                ScheduleItem s1 = findCurrentSchedule();
                ScheduleItem s2 = r.findCurrentSchedule();
                if(s1 == null && s2 != null){
                    different = true;

                }else if(s1 != null && (s2 == null || s1.isDiffSchedule(s2))){
                   different = true;
                }
                break;
        }
        return different;
    }

    /**
     * Gives true when this has a date and r's is empty, or when r's date is non-null and differs.
     * For example, this "" against r null gives false, and this null against r "" gives true.
     */
    public boolean isDiffLastUpdateDate(Resource r) {
        if(!TextUtils.isEmpty(this.lastUpdatedDate) && TextUtils.isEmpty(r.lastUpdatedDate))
            return true;

        return r.lastUpdatedDate != null && ! r.lastUpdatedDate.equals(this.lastUpdatedDate);
    }

    public List<FileUsing> getFileUsingList() {
        List<FileUsing> fileUsings = new ArrayList<>();

        PlayerData playerData = getPlayerData();
        if(playerData == null) return fileUsings;

        // Only these two PlayerData kinds contribute files; a null result from getPlayerData gives
        // an empty list.
        if(playerData instanceof SplitScreenAsset) {
            fileUsings.addAll(((SplitScreenAsset) playerData).getFileUsingList());

        }else if(playerData instanceof DisplayData){
            fileUsings.addAll(((DisplayData) playerData).getFileUsingList());
        }
        return fileUsings;
    }

    public PlayerData getPlayerData(){
        // A split-screen asset takes priority, and getDisplayData is used only when none applies.
        SplitScreenAsset splitScreenAsset = getSplitScreenAsset();
        if(splitScreenAsset != null) {
            return splitScreenAsset;
        }
        return getDisplayData();
    }

    /**
     * Resolves the asset or playlist, together with its id, scale and duration, from either the
     * top-level fields or the first schedule item, then builds the result.
     */
    protected DisplayData getDisplayData(){
        Assets currentAsset = null;
        Playlists playlist = null;
        String assetId = null;
        String playlistId = null;
        String assetScale = null;
        long assetDocumentDuration = 0L;
        String currentType = this.currentType;

        if("asset".equals(currentType) && asset != null){
            currentAsset = asset;
            assetId = currentAssetId;
            assetScale = scale;
            assetDocumentDuration = getDocumentDuration();

        }else if("playlist".equals(currentType) &&  this.playlist != null){
            playlist = this.playlist;
            // Rewrites this.playlist's asset list in place.
            playlist = mapKioskAssetsPlaylist(playlist);
            playlistId =  currentPlaylistId;

        }else if("schedule".equals(currentType)){
            ScheduleItem scheduleItem = findCurrentSchedule();
            if(scheduleItem == null) return null;
            // Replaces "schedule" with the item's own type, so the DisplayData records "asset" or
            // "playlist".
            currentType = scheduleItem.type;

            if("asset".equals(scheduleItem.type) && scheduleItem.asset != null){
                currentAsset = scheduleItem.asset;
                assetId = scheduleItem.assetId;
                assetScale = scheduleItem.scale;
                assetDocumentDuration = scheduleItem.getDocumentDuration();

            }else if("playlist".equals(scheduleItem.type) && scheduleItem.playlist != null){
                playlist = scheduleItem.playlist;
                playlist = mapKioskAssetsPlaylist(playlist);
                playlistId = scheduleItem.playlistId;
            }
        }else{
            return null;
        }

        if(currentAsset != null){
            // Interactive kiosk assets go through getKioskDisplayData, which plays the kiosk's
            // inner asset or playlist instead.
            if(!"interactiveKiosk".equals(currentAsset.getAppType())) {
                DisplayData dd = createDisplayData();
                dd.currentType = currentType;
                dd.currentAssetId = assetId;
                dd.asset = currentAsset;
                dd.scale = assetScale;
                dd.documentDuration = assetDocumentDuration;
                return dd;
            }

            DisplayData dd = getKioskDisplayData(currentAsset);
            if(dd == null) return null;
            return dd;

        }else if(playlist != null){
            DisplayData dd = createDisplayData();
            dd.currentType = currentType;
            dd.currentPlaylistId = playlistId;
            dd.playlist = playlist;
            return dd;
        }

        // Reached when the matching content field is null or the schedule item has some other
        // type.
        return null;
    }

    /**
     * Chooses the content by kioskPlayBackType and attaches a KioskAsset sized to the view; any
     * other playback type, or a missing inner content, gives null.
     */
    private DisplayData getKioskDisplayData(Assets kioskAsset){
        if("asset".equals(kioskAsset.kioskPlayBackType)
                && kioskAsset.kioskAsset != null){
            DisplayData dd = createDisplayData();
            dd.currentType = kioskAsset.kioskPlayBackType;
            dd.currentAssetId = kioskAsset.currentAssetId;
            dd.asset = kioskAsset.kioskAsset;
            dd.scale = kioskAsset.scale;

            // Multiplied by 1000 here, as getDocumentDuration does for the string field.
            dd.documentDuration = kioskAsset.documentDuration*1000L;

            dd.kioskAsset = kioskAsset.createKioskAsset(getViewWidth(), getViewHeight());
            return dd;

        }else if("playlist".equals(kioskAsset.kioskPlayBackType)
                && kioskAsset.kioskPlaylist != null){
            DisplayData dd = createDisplayData();
            dd.currentType = kioskAsset.kioskPlayBackType;
            dd.currentPlaylistId = kioskAsset.currentPlaylistId;
            dd.playlist = kioskAsset.kioskPlaylist;

            dd.kioskAsset = kioskAsset.createKioskAsset(getViewWidth(), getViewHeight());
            return dd;
        }

        return null;
    }

    /**
     * Playlists are never treated as split screen; only a direct asset or a schedule item of type
     * "asset" can qualify.
     */
    protected SplitScreenAsset getSplitScreenAsset(){
        Assets splitAsset = null;
        if("asset".equals(this.currentType)){
            splitAsset = asset;

        }else if("schedule".equals(this.currentType)){
            ScheduleItem scheduleItem = findCurrentSchedule();
            if(scheduleItem != null && "asset".equals(scheduleItem.type)){
                splitAsset = scheduleItem.asset;
            }
        }

        if(splitAsset != null && splitAsset.isSplitScreen()){
            return splitAsset.getSplitScreenAsset(getDeviceData(), getSupportAudio(), null, getSize());
        }
        return null;
    }

    /**
     * Changes the given playlist and returns that same instance. Each "advancedKiosk" entry is
     * replaced by its inner kioskAsset, which takes the entry's duration and is linked back
     * through parentKiosk. An entry with a null kioskAsset is dropped, and a null asset list
     * becomes an empty one.
     */
    private Playlists mapKioskAssetsPlaylist(final Playlists playlist){
        List<Assets> assets = playlist.assets;
        List<Assets> newAssets = new ArrayList<>();
        if(assets != null) {
            for (int i = 0; i < assets.size(); i++) {
                Assets asset = assets.get(i);
                if("advancedKiosk".equals(asset.getAppType())) {
                    if (asset.kioskAsset != null) {
                        asset.kioskAsset.duration = asset.duration;   //Keep kiosk duration

                        KioskAsset kioskAsset = asset.createKioskAsset(getViewWidth(), getViewHeight());
                        asset.kioskAsset.parentKiosk = kioskAsset;

                        newAssets.add(asset.kioskAsset);
                    }

                }else{
                    newAssets.add(asset);
                }
            }
        }
        playlist.assets = newAssets;
        return playlist;
    }

    /**
     * isSupportBackground is always true here; the other fields come from the subclass hooks.
     */
    protected DisplayData createDisplayData() {
        DisplayData dd = new DisplayData();
        dd.deviceData = getDeviceData();
        dd.isSupportAudio = getSupportAudio();
        dd.percentSize = getPercentSize();
        dd.size =  getSize();
        dd.isSupportBackgroundMusic = isSupportBackgroundMusic();
        dd.isSupportBackground = true;
        return dd;
    }

    /**
     * Gives 0 when no content resolves.
     */
    public int zoneCount() {
        if ("asset".equals(this.currentType) && asset != null) {
            return asset.zoneCount();

        } else if ("playlist".equals(this.currentType) && playlist != null) {
            return playlist.zoneCount();

        } else if ("schedule".equals(this.currentType)) {
            ScheduleItem scheduleItem = findCurrentSchedule();
            if (scheduleItem == null) return 0;

            if ("asset".equals(scheduleItem.type) && scheduleItem.asset != null) {
                return scheduleItem.asset.zoneCount();

            } else if ("playlist".equals(scheduleItem.type) && scheduleItem.playlist != null) {
                return scheduleItem.playlist.zoneCount();
            }
        }
        return 0;
    }

    public int zoneHeavyCount() {
        if ("asset".equals(this.currentType) && asset != null) {
            return asset.zoneHeavyCount();

        } else if ("playlist".equals(this.currentType) && playlist != null) {
            return playlist.zoneHeavyCount();

        } else if ("schedule".equals(this.currentType)) {
            ScheduleItem scheduleItem = findCurrentSchedule();
            if (scheduleItem == null) return 0;

            if ("asset".equals(scheduleItem.type) && scheduleItem.asset != null) {
                return scheduleItem.asset.zoneHeavyCount();

            } else if ("playlist".equals(scheduleItem.type) && scheduleItem.playlist != null) {
                return scheduleItem.playlist.zoneHeavyCount();
            }
        }
        return 0;
    }

    /**
     * For example, "30" gives 30000. A null, empty or non-numeric string makes parseLong throw,
     * and the catch turns that into 0.
     */
    public long getDocumentDuration() {
        try{
            return Long.parseLong(documentDuration) * 1000L;
        }catch (Exception ex){
            return  0;
        }
    }

    /**
     * Always the first item, not chosen by date; gives null for a missing or empty item list.
     */
    public ScheduleItem findCurrentSchedule() {
        if(this.schedule != null && this.schedule.scheduleItems != null
                && !this.schedule.scheduleItems.isEmpty()) {
            return this.schedule.scheduleItems.get(0);
        }
        return null;
    }

    @Override
    public String toString() {
        return "currentType: " + this.currentType
                + ", scale: " + this.scale;
    }
}
