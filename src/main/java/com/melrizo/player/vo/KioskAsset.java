package com.melrizo.player.vo;

import android.text.TextUtils;

import com.melrizo.player.util.DeviceUtils;

import java.io.Serializable;

/**
 * The kiosk overlay of a slide: the kiosk page, its timeout and the touch icon, sized for the view
 * it covers. Built by Assets.createKioskAsset; a new instance has no kiosk.
 */
public class KioskAsset implements Serializable {
    public String kioskUrl;
    public boolean kioskPreloadUrl;
    /**
     * Seconds without a touch before the kiosk page closes.
     */
    public int kioskTimeout;
    public boolean kioskShowTouchIcon;
    public String kioskTouchIconLocation;
    /**
     * Icon size in dp.
     */
    public int kioskTouchScreenIconSize;
    public String kioskTouchScreenIconId;
    public String kioskBucket;
    /**
     * Seconds between two blinks of the icon; 0 or less uses 3 s.
     */
    public int kioskBlinkingRate;
    public String returnedUrl;
    public NavigationConfig navigationConfig;
    public int viewWidth;
    public int viewHeight;

    public boolean isHaveKiosk() {
        return !TextUtils.isEmpty(kioskUrl);
    }

    public String getKioskTouchScreenIconId() {
        return kioskTouchScreenIconId;
    }

    /**
     * In milliseconds.
     */
    public long getBlinkingRate() {
        return (kioskBlinkingRate > 0 ? kioskBlinkingRate : 3) * 1000L;
    }

    /**
     * True when any setting differs, so the overlay must be rebuilt.
     */
    public boolean isKioskChange(KioskAsset other) {
        return DeviceUtils.notEquals(kioskUrl, other.kioskUrl)
                || kioskPreloadUrl != other.kioskPreloadUrl
                || kioskTimeout != other.kioskTimeout
                || kioskShowTouchIcon != other.kioskShowTouchIcon
                || DeviceUtils.notEquals(kioskTouchIconLocation, other.kioskTouchIconLocation)
                || kioskTouchScreenIconSize != other.kioskTouchScreenIconSize
                || DeviceUtils.notEquals(kioskTouchScreenIconId, other.kioskTouchScreenIconId)
                || DeviceUtils.notEquals(kioskBucket, other.kioskBucket)
                || kioskBlinkingRate != other.kioskBlinkingRate
                || DeviceUtils.notEquals(returnedUrl, other.returnedUrl)
                || navigationConfig != other.navigationConfig
                || viewWidth != other.viewWidth
                || viewHeight != other.viewHeight;
    }

    public void copy(KioskAsset other) {
        kioskUrl = other.kioskUrl;
        kioskPreloadUrl = other.kioskPreloadUrl;
        kioskTimeout = other.kioskTimeout;
        kioskShowTouchIcon = other.kioskShowTouchIcon;
        kioskTouchIconLocation = other.kioskTouchIconLocation;
        kioskTouchScreenIconSize = other.kioskTouchScreenIconSize;
        kioskTouchScreenIconId = other.kioskTouchScreenIconId;
        kioskBucket = other.kioskBucket;
        kioskBlinkingRate = other.kioskBlinkingRate;
        returnedUrl = other.returnedUrl;
        navigationConfig = other.navigationConfig;
        viewWidth = other.viewWidth;
        viewHeight = other.viewHeight;
    }

    public void clear() {
        copy(new KioskAsset());
    }
}
