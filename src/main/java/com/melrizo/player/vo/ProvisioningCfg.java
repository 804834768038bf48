/*
 * Gson model of a device provisioning profile: device naming, orientation, what to display,
 * ownership fields and a list of Wi-Fi entries. getDataToUpdate builds a reduced copy, and
 * toString prints every field.
 */
package com.melrizo.player.vo;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ProvisioningCfg {
    public static final String doNothing         = "doNothing";
    public static final String addWifi           = "addWifi";
    public static final String replaceWifi       = "replaceWifi";
    public static final String replaceAllConfig  = "replaceAllConfig";
    /**
     * Read from the JSON key "_id"; the other fields use their own names.
     */
    @SerializedName("_id")
    public           String id;
    public           String deviceNamePrefix;
    public           String deviceNameSuffix;
    public           String path;
    public           String orientation;
    public           String actionIfPaired;
    public           String name;
    public           String tz;
    public           String currentType;
    public           String stretchAsset;
    public           String currentAssetId;
    public           String currentPlaylistId;
    public           String currentScheduleId;
    public           String lastUpdatedDate;
    public           String createdAt;
    public           String createdBy;
    public           String accountId;
    public           String teamId;

    /**
     * Not copied by getDataToUpdate; printed through the list's own toString.
     */
    public           List<ProvisioningWifi> wifis;

    /**
     * Returns a new instance with the same values for every field except tz and wifis, which stay
     * null. Because the copied values are immutable Strings, changing a field on either object
     * does not affect the other.
     */
    public ProvisioningCfg getDataToUpdate() {
        ProvisioningCfg data = new ProvisioningCfg();
        data.id = id;
        data.deviceNamePrefix = deviceNamePrefix;
        data.deviceNameSuffix = deviceNameSuffix;
        data.path = path;
        data.orientation = orientation;
        data.actionIfPaired = actionIfPaired;
        data.name = name;
        data.currentType = currentType;
        data.stretchAsset = stretchAsset;
        data.currentAssetId = currentAssetId;
        data.currentPlaylistId = currentPlaylistId;
        data.currentScheduleId = currentScheduleId;
        data.lastUpdatedDate = lastUpdatedDate;
        data.createdAt = createdAt;
        data.createdBy = createdBy;
        data.accountId = accountId;
        data.teamId = teamId;

        return data;
    }

    @Override
    public String toString() {
        // Includes tz and wifis, so a logged getDataToUpdate result shows both as null.
        return "ProvisioningCfg{" + "id='" + id + '\'' + ", deviceNamePrefix='" + deviceNamePrefix +
            '\'' + ", deviceNameSuffix='" + deviceNameSuffix + '\'' + ", path='" + path + '\'' +
            ", orientation='" + orientation + '\'' + ", actionIfPaired='" + actionIfPaired + '\'' +
            ", name='" + name + '\'' + ", tz='" + tz + '\'' + ", currentType='" + currentType +
            '\'' + ", stretchAsset='" + stretchAsset + '\'' + ", currentAssetId='" + currentAssetId +
            '\'' + ", currentPlaylistId='" + currentPlaylistId + '\'' + ", currentScheduleId='" +
            currentScheduleId + '\'' + ", lastUpdatedDate='" + lastUpdatedDate + '\'' +
            ", createdAt='" + createdAt + '\'' + ", createdBy='" + createdBy + '\'' +
            ", accountId='" + accountId + '\'' + ", teamId='" + teamId + '\'' + ", wifis=" + wifis +
            '}';
    }
}
