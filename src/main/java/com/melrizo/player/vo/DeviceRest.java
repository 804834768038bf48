package com.melrizo.player.vo;

import android.text.TextUtils;

import com.melrizo.player.util.DateUtils;

import java.util.List;

import w3.c_2;

/**
 * Device record as received. convertToDevice copies it into a Device, and convertToDeviceRequest
 * keeps only identity and pairing fields.
 */
public class DeviceRest {
    @c_2("_id")
    public String _id;
    @c_2("secret")
    public String secret;
    @c_2("UUID")
    public String UUID;
    @c_2("pairingCode")
    public String pairingCode;
    @c_2("scale")
    public String scale;
    @c_2("accountId")
    public String accountId;
    @c_2("currentPlaylistId")
    public String currentPlaylistId;
    @c_2("currentAssetId")
    public String currentAssetId;
    @c_2("currentScheduleId")
    public String currentScheduleId;
    @c_2("currentType")
    public String currentType;
    @c_2("documentDuration")
    public String documentDuration;
    @c_2("orientation")
    public String orientation;
    @c_2("osVersion")
    public String osVersion;
    @c_2("manufacturer")
    public String manufacturer;
    @c_2("localAppVersion")
    public String localAppVersion;
    @c_2("model")
    public String model;
    @c_2("deviceName")
    public String deviceName;
    @c_2("asset")
    public Assets asset;
    @c_2("playlist")
    public Playlists playlist;
    @c_2("accountStatus")
    public boolean accountStatus;
    @c_2("pollingInterval")
    public int pollingInterval;
    @c_2("heartbeatInterval")
    public int heartbeatInterval;
    @c_2("backgroundType")
    public String backgroundType;
    @c_2("backgroundColor")
    public String backgroundColor;
    @c_2("backgroundAWSS3ID")
    public String backgroundAWSS3ID;
    @c_2("backgroundBucket")
    public String backgroundBucket;
    @c_2("lastUpdatedDate")
    public String lastUpdatedDate;
    @c_2("tz")
    public String timezone;
    @c_2("serialNo")
    public String serialNo;
    @c_2("autoPairingUrl")
    public String autoPairingUrl;
    @c_2("syncPlay")
    public boolean syncPlay;
    @c_2("schedule")
    public ScheduleV5 schedule;
    @c_2("currentSelectionDate")
    public String currentSelectionDate;
    @c_2("feature")
    public FeatureRest feature;
    @c_2("scheduleCEC")
    public List<ScheduleItem> scheduleCEC;
    @c_2("muted")
    public boolean muted;
    @c_2("externalComData")
    public ComData externalComData;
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
     * The key "sendData" fills aiSendData.
     */
    @c_2("sendData")
    public boolean aiSendData;

    public Playlists preloadPlaylist;
    @c_2("cpuid")
    public String cpuid;
    public List<String> tags;
    public FeatureData featureData;
    @c_2("scheduleOps")
    public List<ScheduleItem> scheduleOps;
    public String scheduleOpsNextTS;
    public String utilsVersion;

    /**
     * UUID, autoPairingUrl and cpuid are not carried over. Object and list fields are shared by
     * reference, so changing them through the Device also changes this object.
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
        // The date string is parsed twice, into both currentSelectionDate.date and
        // currentSelectionTS. When it is null, both keep the Device defaults.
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
     * Paired means a non-empty accountId.
     */
    public boolean isPaired() {
        return !TextUtils.isEmpty(accountId);
    }

    /**
     * True only when currentType is exactly "asset", "playlist" or "schedule" and the id for that
     * type is non-empty. For example, "asset" with only currentPlaylistId set gives false. The
     * comparison is case-sensitive.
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
