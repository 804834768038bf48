/*
 * Gson model of the device record returned by the server. convertToDevice copies almost every
 * field into a Device, and the one date string goes through DateUtils. convertToDeviceRequest
 * keeps only the identity and pairing fields a request needs. isPaired and isAssigned derive
 * pairing and content-assignment state from the raw fields.
 */
package com.melrizo.player.vo;

import android.text.TextUtils;

import com.melrizo.player.util.DateUtils;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class DeviceRest {
    @SerializedName("_id")
    public String _id;
    @SerializedName("secret")
    public String secret;
    @SerializedName("UUID")
    public String UUID;
    @SerializedName("pairingCode")
    public String pairingCode;
    @SerializedName("scale")
    public String scale;
    @SerializedName("accountId")
    public String accountId;
    @SerializedName("currentPlaylistId")
    public String currentPlaylistId;
    @SerializedName("currentAssetId")
    public String currentAssetId;
    @SerializedName("currentScheduleId")
    public String currentScheduleId;
    @SerializedName("currentType")
    public String currentType;
    @SerializedName("documentDuration")
    public String documentDuration;
    @SerializedName("orientation")
    public String orientation;
    @SerializedName("osVersion")
    public String osVersion;
    @SerializedName("manufacturer")
    public String manufacturer;
    @SerializedName("localAppVersion")
    public String localAppVersion;
    @SerializedName("model")
    public String model;
    @SerializedName("deviceName")
    public String deviceName;
    @SerializedName("asset")
    public Assets asset;
    @SerializedName("playlist")
    public Playlists playlist;
    @SerializedName("accountStatus")
    public boolean accountStatus;
    @SerializedName("pollingInterval")
    public int pollingInterval;
    @SerializedName("heartbeatInterval")
    public int heartbeatInterval;
    @SerializedName("backgroundType")
    public String backgroundType;
    @SerializedName("backgroundColor")
    public String backgroundColor;
    @SerializedName("backgroundAWSS3ID")
    public String backgroundAWSS3ID;
    @SerializedName("backgroundBucket")
    public String backgroundBucket;
    @SerializedName("lastUpdatedDate")
    public String lastUpdatedDate;
    @SerializedName("tz")
    public String timezone;
    @SerializedName("serialNo")
    public String serialNo;
    @SerializedName("autoPairingUrl")
    public String autoPairingUrl;
    @SerializedName("syncPlay")
    public boolean syncPlay;
    @SerializedName("schedule")
    public ScheduleV5 schedule;
    @SerializedName("currentSelectionDate")
    public String currentSelectionDate;
    @SerializedName("feature")
    public FeatureRest feature;
    @SerializedName("scheduleCEC")
    public List<ScheduleItem> scheduleCEC;
    @SerializedName("muted")
    public boolean muted;
    @SerializedName("externalComData")
    public ComData externalComData;
    /**
     * These fields have no SerializedName, so their JSON keys are the field names as written.
     */
    public Boolean wsEnabled;
    public Boolean wsDisabled;
    public String scheduleCECNextTS;
    public ComData sensorComData;
    public String creationDate;
    public boolean powerbyMelriZo;

    public String aiAssetId;
    public String sensorAssetId;
    public String sensorAssetLastUpdateDate;
    public boolean externalStorage;
    /**
     * The JSON key "sendData" fills aiSendData, so the key differs from the field name.
     */
    @SerializedName("sendData")
    public boolean aiSendData;

    public Playlists preloadPlaylist;
    @SerializedName("cpuid")
    public String cpuid;
    public List<String> tags;
    public FeatureData featureData;
    @SerializedName("scheduleOps")
    public List<ScheduleItem> scheduleOps;
    public String scheduleOpsNextTS;
    public String utilsVersion;

    /**
     * Copies fields one by one. Object and list fields such as asset, playlist, schedule and
     * scheduleCEC are assigned by reference, not cloned, so the Device and this object share them.
     * UUID, autoPairingUrl and cpuid are not carried over.
     */
    public Device convertToDevice() {
        Device device = new Device();
        device._id = _id;
        device.secret = secret;
        device.pairingCode = pairingCode;
        device.scale = scale;
        device.accountId = accountId;
        device.currentAssetId = currentAssetId;
        device.currentPlaylistId = currentPlaylistId;
        device.currentScheduleId = currentScheduleId;
        device.currentType = currentType;
        device.documentDuration = documentDuration;
        device.orientation = orientation;
        device.osVersion = osVersion;
        device.manufacturer = manufacturer;
        device.localAppVersion = localAppVersion;
        device.model = model;
        device.deviceName = deviceName;
        device.asset = asset;
        device.playlist = playlist;
        device.accountStatus = accountStatus;
        device.pollingInterval = pollingInterval;
        device.heartbeatInterval = heartbeatInterval;
        device.backgroundType = backgroundType;
        device.backgroundColor = backgroundColor;
        device.backgroundAWSS3ID = backgroundAWSS3ID;
        device.backgroundBucket = backgroundBucket;
        device.lastUpdatedDate = lastUpdatedDate;
        device.timezone = timezone;
        device.serialNo = serialNo;
        device.syncPlay = syncPlay;
        device.schedule = schedule;
        // The date string is converted twice with the same call, once into the nested
        // CurrentSelectionDate and once into currentSelectionTS. When the string is null, both
        // stay at the Device defaults.
        if (this.currentSelectionDate != null) {
            device.currentSelectionDate = new CurrentSelectionDate();
            device.currentSelectionDate.date = DateUtils.toTimestamp(currentSelectionDate);
            device.currentSelectionTS = DateUtils.toTimestamp(currentSelectionDate);
        }
        device.feature = feature;
        device.scheduleCEC = scheduleCEC;
        device.muted = muted;
        device.externalComData = externalComData;
        device.wsEnabled = wsEnabled;
        device.wsDisabled = wsDisabled;
        device.scheduleCECNextTS = scheduleCECNextTS;
        device.sensorComData = sensorComData;
        device.sensorAssetId = sensorAssetId;
        device.sensorAssetLastUpdateDate = sensorAssetLastUpdateDate;

        device.aiAssetId = aiAssetId;

        device.preloadPlaylist = preloadPlaylist;
        device.externalStorage = externalStorage;
        device.aiSendData = aiSendData;
        device.tags = tags;
        device.featureData = featureData;
        device.scheduleOps = scheduleOps;
        device.scheduleOpsNextTS = scheduleOpsNextTS;
        device.powerbyMelriZo = powerbyMelriZo;
        device.utilsVersion = utilsVersion;
        device.creationDate = creationDate;
        return device;
    }

    /**
     * Only _id, secret, UUID, pairingCode, autoPairingUrl and accountId reach the request; every
     * other field is dropped.
     */
    public DeviceRequest convertToDeviceRequest() {
        DeviceRequest deviceInfoRequest = new DeviceRequest();
        deviceInfoRequest._id = _id;
        deviceInfoRequest.secret = secret;
        deviceInfoRequest.UUID = UUID;
        deviceInfoRequest.pairingCode = pairingCode;
        deviceInfoRequest.autoPairingUrl = autoPairingUrl;
        deviceInfoRequest.accountId = accountId;
        return deviceInfoRequest;
    }

    /**
     * A device counts as paired as soon as accountId is non-empty, whatever else is set.
     */
    public boolean isPaired() {
        return !TextUtils.isEmpty(accountId);
    }

    /**
     * currentType decides which id has to be present, and the comparisons are case-sensitive. For
     * example, type "playlist" with currentPlaylistId "p1" gives true, but type "playlist" with
     * only currentAssetId set gives false. Any type other than the three known ones gives false.
     */
    public boolean isAssigned() {
        if (TextUtils.isEmpty(currentType)) {
            return false;
        }
        if ("asset".equals(currentType) && !TextUtils.isEmpty(currentAssetId)) {
            return true;
        }
        if ("playlist".equals(currentType) && !TextUtils.isEmpty(currentPlaylistId)) {
            return true;
        }
        return "schedule".equals(currentType) && !TextUtils.isEmpty(currentScheduleId);
    }
}
