package com.melrizo.player.vo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.melrizo.player.util.CacheCleaner;
import com.melrizo.player.util.DateUtils;
import com.melrizo.player.util.DeviceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One asset of the server: a file (image, video, document), a web page or app, a split screen of
 * zones, an interactive kiosk or a sensor/AI asset with trigger rules. Durations are in seconds
 * unless a field says otherwise.
 */
public class Assets implements Serializable {
    @SerializedName("_id")
    public String _id;
    @SerializedName("name")
    public String name;
    @SerializedName("originalFileName")
    public String originalFileName;
    /**
     * "file", "web" or "splitScreen".
     */
    @SerializedName("type")
    public String type;
    /**
     * For files: "image", "video" or "document".
     */
    @SerializedName("fileType")
    public String fileType;
    @SerializedName("webType")
    public String webType;
    @SerializedName("appType")
    public String mAppType;
    @SerializedName("AWSS3ID")
    public String aWSS3ID;
    @SerializedName("convertedS3ID")
    public String mConvertedS3ID;
    @SerializedName("bucket")
    public String bucket;
    @SerializedName("videoStatus")
    public String mVideoStatus;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    /**
     * Keys of the rendered document pages.
     */
    @SerializedName("docPages")
    public List<String> docPages;
    @SerializedName("directory")
    public String directory;
    @SerializedName("webLink")
    public String webLink;
    @SerializedName("embedLink")
    public String embedLink;
    @SerializedName("lastUpdatedDate")
    public String lastUpdatedDate;
    @SerializedName("options")
    public Options options;
    @SerializedName("orientation")
    public String orientation;

    // Timing
    @SerializedName("duration")
    public double duration;
    @SerializedName("srcDuration")
    public double srcDuration;
    @SerializedName("durationImage")
    public int durationImage;
    @SerializedName("durationVideo")
    public int durationVideo;
    /**
     * Milliseconds before the start at which the slide is loaded; nextPreload for later plays.
     */
    @SerializedName("preload")
    public long preload;
    @SerializedName("nextPreload")
    public long nextPreload;
    /**
     * Minutes between two plays of a play-every item; 0 plays it in order.
     */
    @SerializedName("playEvery")
    public int playEvery;
    @SerializedName("schedule")
    public PlaylistItemSchedule schedule;
    @SerializedName("transitionType")
    public String mTransitionType;
    @SerializedName("slideDuration")
    public int slideDuration;
    @SerializedName("normalDuration")
    public int normalDuration;
    @SerializedName("resumeOnNextPlay")
    public Boolean resumeOnNextPlay;
    @SerializedName("canResumeOnNextPlay")
    public boolean canResumeOnNextPlay;

    // Web pages
    @SerializedName("requestDesktopSite")
    public boolean requestDesktopSite;
    @SerializedName("newRequestDesktopSite")
    public boolean newRequestDesktopSite;
    @SerializedName("newWebView")
    public boolean newWebView;
    @SerializedName("refreshInterval")
    public int refreshInterval;
    @SerializedName("transparent")
    public boolean transparent;
    @SerializedName("disable3rdPartyCookies")
    public boolean disable3rdPartyCookies;
    @SerializedName("signatureRequired")
    public boolean signatureRequired;
    @SerializedName("messagingRequired")
    public boolean messagingRequired;
    /**
     * Encrypted script run on the page; decrypted with the master password when isPasswordMaster.
     */
    @SerializedName("javascriptRun")
    public String javascriptRun;
    @SerializedName("javascriptMaxRetries")
    public int javascriptMaxRetries;
    @SerializedName("javascriptDelayExecute")
    public int javascriptDelayExecute;
    @SerializedName("javascriptDelay2FAExecute")
    public int javascriptDelay2FAExecute;
    @SerializedName("isPasswordMaster")
    public boolean isPasswordMaster;
    @SerializedName("secretTwoFA")
    public String secretTwoFA;
    @SerializedName("digitsTwoFA")
    public int digitsTwoFA;
    @SerializedName("algorithmTwoFA")
    public String algorithmTwoFA;
    @SerializedName("recordTwoFA")
    public String recordTwoFA;
    @SerializedName("level22")
    public WebLevel level22;
    @SerializedName("level25")
    public WebLevel level25;
    @SerializedName("levelOther")
    public WebLevel levelOther;

    // Split screen
    @SerializedName("screenZones")
    public List<Zone> screenZones;
    @SerializedName("primaryZone")
    public String primaryZone;
    @SerializedName("respectPrimaryZoneTiming")
    public boolean respectPrimaryZoneTiming;
    @SerializedName("audioZone")
    public Integer audioZone;
    @SerializedName("backGroundMusicZone")
    public int backGroundMusicZone = SplitScreenAsset.NO_BACKGROUND_MUSIC;

    // Interactive kiosk: the content it shows and its overlay
    @SerializedName("kioskPlayBackType")
    public String kioskPlayBackType;
    @SerializedName("currentAssetId")
    public String currentAssetId;
    @SerializedName("currentPlaylistId")
    public String currentPlaylistId;
    @SerializedName("scale")
    public String scale;
    /**
     * Seconds a document page shows.
     */
    @SerializedName("documentDuration")
    public int documentDuration;
    @SerializedName("kioskUrl")
    public String kioskUrl;
    @SerializedName("kioskPreloadUrl")
    public boolean kioskPreloadUrl;
    @SerializedName("kioskTimeout")
    public int kioskTimeout;
    @SerializedName("kioskShowTouchIcon")
    public boolean kioskShowTouchIcon;
    @SerializedName("kioskTouchIconLocation")
    public String kioskTouchIconLocation;
    @SerializedName("kioskTouchScreenIconSize")
    public int kioskTouchScreenIconSize;
    @SerializedName("kioskTouchScreenIconId")
    public String kioskTouchScreenIconId;
    @SerializedName("kioskBucket")
    public String kioskBucket;
    @SerializedName("kioskBlinkingRate")
    public int kioskBlinkingRate;
    @SerializedName("returnedUrl")
    public String returnedUrl;
    @SerializedName("navigationConfig")
    public NavigationConfig navigationConfig;
    /**
     * Filled on the device from currentAssetId or currentPlaylistId.
     */
    public Assets kioskAsset;
    public Playlists kioskPlaylist;
    /**
     * Set on the device when this asset plays inside an advanced kiosk.
     */
    public KioskAsset parentKiosk;

    // Sensor and AI assets
    @SerializedName("triggerRules")
    public List<TriggerRule> triggerRules;
    /**
     * Seconds after a trigger during which a new one is ignored.
     */
    @SerializedName("triggerRestDuration")
    public int triggerRestDuration;
    /**
     * Seconds triggered content plays at least.
     */
    @SerializedName("triggerLeastDuration")
    public int triggerLeastDuration;
    /**
     * "delay" waits triggerChangeDelay ms before the content changes.
     */
    @SerializedName("triggerChangeContent")
    public String triggerChangeContent;
    @SerializedName("triggerChangeDelay")
    public long triggerChangeDelay;

    /**
     * Per-Android-version web settings.
     */
    public static class WebLevel implements Serializable {
        @SerializedName("requireUserGesture")
        public String requireUserGesture;
        @SerializedName("renderEngine")
        public String renderEngine;
    }

    public static Assets empty() {
        return new Assets();
    }

    public String getName() {
        return name;
    }

    public String getAppType() {
        return mAppType;
    }

    /**
     * The converted file once the server has one, else the uploaded file.
     */
    public String getAwss3Id() {
        return !TextUtils.isEmpty(mConvertedS3ID) ? mConvertedS3ID : aWSS3ID;
    }

    public long getMiliDuration() {
        return (long) (duration * 1000);
    }

    public boolean isWeb() {
        return "web".equals(type);
    }

    public boolean isSplitScreen() {
        return "splitScreen".equals(type);
    }

    public boolean isHaveVideo() {
        if (isSplitScreen()) {
            if (screenZones != null) {
                for (Zone zone : screenZones) {
                    if (zone.isHaveVideo()) {
                        return true;
                    }
                }
            }
            return false;
        }
        return "video".equals(fileType);
    }

    /**
     * A video of 3840 pixels or more on its long side, or a zone showing one.
     */
    public boolean hasVideo4K() {
        if (isSplitScreen()) {
            if (screenZones != null) {
                for (Zone zone : screenZones) {
                    if (zone.hasVideo4K()) {
                        return true;
                    }
                }
            }
            return false;
        }
        return "video".equals(fileType) && Math.max(width, height) >= 3840;
    }

    /**
     * A split screen counts its zones; any other asset is one zone.
     */
    public int zoneCount() {
        if (isSplitScreen()) {
            return screenZones != null ? screenZones.size() : 0;
        }
        return 1;
    }

    /**
     * Zones that play video. A single asset counts 1 when it is a video.
     */
    public int zoneHeavyCount() {
        if (isSplitScreen()) {
            int count = 0;
            if (screenZones != null) {
                for (Zone zone : screenZones) {
                    if (zone.isHaveVideo()) {
                        count++;
                    }
                }
            }
            return count;
        }
        return isHaveVideo() ? 1 : 0;
    }

    /**
     * Only a newer date on other counts as an update.
     */
    public boolean isUpdated(Assets other) {
        return DateUtils.toMillis(other.lastUpdatedDate) > DateUtils.toMillis(lastUpdatedDate);
    }

    /**
     * A screen capture has changed when the server holds another file for it.
     */
    public boolean isScreenCaptureChange(Assets other) {
        return other != null && DeviceUtils.notEquals(getAwss3Id(), other.getAwss3Id());
    }

    /**
     * Takes the new file of a screen capture with the same id, here and in the zones.
     */
    public void updateScreenCapture(Assets assetData) {
        if (assetData == null) {
            return;
        }
        if (_id != null && _id.equals(assetData._id)
                && AppType.SCREEN_CAPTURE.getName().equals(mAppType)) {
            aWSS3ID = assetData.aWSS3ID;
            mConvertedS3ID = assetData.mConvertedS3ID;
            lastUpdatedDate = assetData.lastUpdatedDate;
        }
        if (screenZones != null) {
            for (Zone zone : screenZones) {
                zone.updateScreenCapture(assetData);
            }
        }
    }

    /**
     * Cache keys (MD5 of the S3 ids) of the files this asset plays; documents also keep their page
     * files. Zones of a split screen add theirs.
     */
    public List<FileUsing> getFileUsingList() {
        List<FileUsing> list = new ArrayList<>();
        if (isSplitScreen()) {
            if (screenZones != null) {
                for (Zone zone : screenZones) {
                    list.addAll(zone.getFileUsingList());
                }
            }
            return list;
        }
        if ("file".equalsIgnoreCase(type)) {
            String md5 = CacheCleaner.md5Hex(getAwss3Id());
            if (!TextUtils.isEmpty(md5)) {
                list.add(new FileUsing(md5, "document".equalsIgnoreCase(fileType)));
            }
            if (docPages != null) {
                for (String page : docPages) {
                    String pageMd5 = CacheCleaner.md5Hex(page);
                    if (!TextUtils.isEmpty(pageMd5)) {
                        list.add(new FileUsing(pageMd5));
                    }
                }
            }
        }
        return list;
    }

    /**
     * The schedules the zones of a split screen follow.
     */
    public List<Schedule> getSchedules() {
        List<Schedule> schedules = new ArrayList<>();
        if (isSplitScreen() && screenZones != null) {
            for (Zone zone : screenZones) {
                schedules.addAll(zone.getSchedules());
            }
        }
        return schedules;
    }

    /**
     * The kiosk overlay of this asset for a view of the given size.
     */
    public KioskAsset createKioskAsset(int viewWidth, int viewHeight) {
        KioskAsset kiosk = new KioskAsset();
        kiosk.kioskUrl = kioskUrl;
        kiosk.kioskPreloadUrl = kioskPreloadUrl;
        kiosk.kioskTimeout = kioskTimeout;
        kiosk.kioskShowTouchIcon = kioskShowTouchIcon;
        kiosk.kioskTouchIconLocation = kioskTouchIconLocation;
        kiosk.kioskTouchScreenIconSize = kioskTouchScreenIconSize;
        kiosk.kioskTouchScreenIconId = kioskTouchScreenIconId;
        kiosk.kioskBucket = kioskBucket;
        kiosk.kioskBlinkingRate = kioskBlinkingRate;
        kiosk.returnedUrl = returnedUrl;
        kiosk.navigationConfig = navigationConfig;
        kiosk.viewWidth = viewWidth;
        kiosk.viewHeight = viewHeight;
        return kiosk;
    }

    /**
     * The zone layout of a split screen, with the settings pushed down to its zones.
     */
    public SplitScreenAsset getSplitScreenAsset(DeviceData deviceData, boolean isSupportAudio,
                                                KioskPlayer kioskPlayer, Size parentSize) {
        SplitScreenAsset asset = new SplitScreenAsset();
        asset.id = _id;
        asset.type = type;
        asset.respectPrimaryZoneTiming = respectPrimaryZoneTiming;
        asset.primaryZone = primaryZone;
        asset.audioZone = audioZone;
        asset.backGroundMusicZone = backGroundMusicZone;
        asset.orientation = orientation;
        asset.duration = duration;
        asset.screenZones = screenZones;
        asset.originalFileName = originalFileName;
        asset.lastUpdatedDate = lastUpdatedDate;
        asset.parentSize = parentSize;
        asset.deviceData = deviceData;
        asset.isSupportAudio = isSupportAudio;
        asset.kioskPlayer = kioskPlayer;
        asset.kioskAsset = parentKiosk;
        asset.updateZoneProperties();
        return asset;
    }

    public String getLevel22requireUserGesture() {
        return level22 != null ? level22.requireUserGesture : null;
    }

    public String getLevel25requireUserGesture() {
        return level25 != null ? level25.requireUserGesture : null;
    }

    public String getLevelOtherrequireUserGesture() {
        return levelOther != null ? levelOther.requireUserGesture : null;
    }

    public String getLevel22renderEngine() {
        return level22 != null ? level22.renderEngine : null;
    }

    public String getLevel25renderEngine() {
        return level25 != null ? level25.renderEngine : null;
    }

    public String getLevelOtherrenderEngine() {
        return levelOther != null ? levelOther.renderEngine : null;
    }

    @Override
    public String toString() {
        return "Assets{_id='" + _id + "', name='" + name + "', type='" + type + "', fileType='"
                + fileType + "', appType='" + mAppType + "'}";
    }
}
