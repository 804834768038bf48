/*
 * Feature settings for a device as received from the server, Serializable so they can be passed
 * along. The field initializers give playbackControlTimeout 60, brightness 100 and volume 100 when
 * no value replaces them. The two helper methods decide whether the CEC and operations schedules
 * apply.
 */
package com.melrizo.player.vo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FeatureRest implements Serializable {
    public boolean isVolumeFixed;
    public boolean isGlobalOps;
    public boolean isDisableAutoUpdate;
    public boolean isPowerDisable;
    public boolean enableWifiFallback;
    public int wifiFallbackRetryInterval;
    public int wifiFallbackMaxRetryDay;
    public boolean externalCom;
    @SerializedName("proofOfPlay")
    public boolean proofOfPlay;
    @SerializedName("proofOfPlayRealTime")
    public boolean proofOfPlayRealTime;
    @SerializedName("proofOfPlayInterval")
    public int proofOfPlayInterval;
    public boolean comLog;
    public boolean comLogRealTime;
    public int comLogInterval;
    public int aiInterval;
    /**
     * These three are boxed, so null stays apart from an explicit false.
     */
    public Boolean aiRealTime;
    public String externalStoragePath;
    public boolean playbackControl;
    public int playbackControlTimeout = 60;
    public boolean playbackControlAutoplay;
    public boolean playbackControlNavBar;
    public boolean remoteControl;
    public int brightness = 100;
    public int volume = 100;
    public String scheduleCECId;
    public String scheduleOpsId;
    public boolean lockdown;
    public String lockdownPassword;
    @SerializedName("isDisplayOfflineIndicator")
    public Boolean offlineIndicator;
    @SerializedName("isDownloadingStatusDisabled")
    public Boolean downloadingStatusDisabled;

    /**
     * The CEC schedule applies whenever an id is set; no id value is treated specially.
     */
    public boolean isScheduleCec() {
        return !TextUtils.isEmpty(scheduleCECId);
    }

    /**
     * Traced by case: if the caller is not the device, the result is false. With no scheduleOpsId,
     * the result is true only for a non-empty list. With the id "none", the result is false. With
     * any other id, the result is true for any non-null list, even an empty one.
     */
    public boolean isScheduleOps(boolean isDevice, List<ScheduleItem> scheduleOps) {
        if (!isDevice) {
            return false;
        }

        if (TextUtils.isEmpty(scheduleOpsId)) {
            return scheduleOps != null && !scheduleOps.isEmpty();
        }

        return !"none".equals(scheduleOpsId) && scheduleOps != null;
    }
}
