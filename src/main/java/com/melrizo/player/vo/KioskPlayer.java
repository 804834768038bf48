/*
 * Describes one kiosk item, which is an asset, a playlist or a link, along with how its icon is
 * drawn. bindData copies the style from another item and can set the zone id sid. The
 * classification predicates build on one another: isLink leads to isWebLink and isIntent, and
 * isMelrizoContent leads to isContent and isMelrizoApp. getDisplayData turns asset or playlist
 * items into a full-screen DisplayData that points back to this kiosk.
 */
package com.melrizo.player.vo;

import com.melrizo.player.util.DeviceUtils;

import java.io.Serializable;

public class KioskPlayer implements Serializable {
    public String type;
    public String id;
    public String url;
    public String style;
    public String iconPos;
    public String iconBackgroundColorType;
    public String iconBackgroundColor;
    public String fontSizeType;
    public float fontSize;
    public Boolean inPageNav;
    public String backgroundColor;
    public float opacity = -1;
    public float duration;
    public String appType;
    public String fileType;
    public Assets asset;
    public Playlists playlist;
    public boolean preload;
    public float documentDuration; // seconds
    public String scale;
    public String sid;

    public void bindData(KioskPlayer kiosk) {
        bindData(null, kiosk);
    }

    public void bindData(String sid) {
        bindData(sid, null);
    }

    /**
     * A null argument leaves the matching fields untouched. Only the style and duration fields are
     * copied from kiosk; type, id, url, asset and playlist stay as they are.
     */
    public void bindData(String sid, KioskPlayer kiosk) {
        if (sid != null) {
            this.sid = sid;
        }
        if (kiosk != null) {
            duration = kiosk.duration;
            iconPos = kiosk.iconPos;
            style = kiosk.style;
            iconBackgroundColorType = kiosk.iconBackgroundColorType;
            iconBackgroundColor = kiosk.iconBackgroundColor;
            fontSizeType = kiosk.fontSizeType;
            fontSize = kiosk.fontSize;
            inPageNav = kiosk.inPageNav;
            backgroundColor = kiosk.backgroundColor;
            opacity = kiosk.opacity;
        }
    }

    @Override
    public String toString() {
        return "KioskPlayer{" +
                "id='" + id + '\'' +
                ", sid='" + sid + '\'' +
                '}';
    }

    /**
     * A link with no id uses its url as its id, so links can still be tagged.
     */
    public String getId() {
        if (id == null && isLink()) {
            return url;
        }
        return id;
    }

    /**
     * Joins the two with an underscore; for example, sid "s1" and id "a9" give "s1_a9". If either
     * is null, the result is null.
     */
    public String getFragmentTag() {
        final String id = getId();
        if (this.sid != null && id != null) {
            return sid + "_" + getId();
        }
        return null;
    }

    public boolean isLink() {
        return "link".equals(type) && url != null;
    }

    /**
     * Links are split by the "intent:" prefix, so a link is either a web link or an intent, never
     * both. When isLink is false, neither applies.
     */
    public boolean isWebLink() {
        return isLink() && !url.startsWith("intent:");
    }

    public boolean isIntent() {
        return isLink() && url.startsWith("intent:");
    }

    public boolean isMelrizoContent() {
        return id != null && ("asset".equals(type) || "playlist".equals(type));
    }

    public boolean isContent() {
        return isMelrizoContent() || isWebLink();
    }

    /**
     * The result is false only when the item is content and fileType is "web" and appType also
     * matches the website name; changing either one makes it true.
     */
    public boolean isMelrizoApp() {
        return isMelrizoContent() &&
                (!"web".equals(fileType) || !AppType.WEBSITE.getName().equals(appType));
    }

    public boolean isShowNavigation() {
        return inPageNav != null && inPageNav;
    }

    /**
     * Returns null unless type is "asset" or "playlist" and the matching object is set.
     * documentDuration is given in seconds and stored in milliseconds, truncated; for example, 2.5
     * becomes 2500. The playlist branch sets neither scale nor duration.
     */
    public DisplayData getDisplayData(DeviceData deviceData) {
        DisplayData playerData = null;
        if ("asset".equals(type) && asset != null) {
            playerData = createDisplayData(deviceData);
            playerData.currentType = type;
            playerData.currentAssetId = id;
            playerData.asset = asset;
            playerData.scale = scale;
            playerData.documentDuration = (long) (documentDuration * 1000);
        } else if ("playlist".equals(type) && playlist != null) {
            playerData = createDisplayData(deviceData);
            playerData.currentType = type;
            playerData.currentPlaylistId = id;
            playerData.playlist = playlist;
        }
        if (playerData != null) {
            playerData.kioskPlayer = this;
        }
        return playerData;
    }

    /**
     * Every kiosk display is full screen at 100 by 100 percent, has audio on, and has background
     * music and background turned off.
     */
    private DisplayData createDisplayData(DeviceData deviceData) {
        DisplayData playerData = new DisplayData();
        playerData.deviceData = deviceData;
        playerData.isSupportAudio = true;
        playerData.percentSize = new Size(100.0F, 100.0F);
        playerData.size = DeviceUtils.getScreenSize();
        playerData.isSupportBackgroundMusic = false;
        playerData.isSupportBackground = false;
        return playerData;
    }
}
