package com.melrizo.player.vo;

import com.melrizo.player.util.DeviceUtils;

/**
 * App settings taken from the server's DeviceConfig. Intervals are in seconds; the defaults apply
 * when the config leaves a value empty.
 */
public class AppConfig {
    public String minVersion;
    public String minVersionMsg;
    public String recommendedVersion;
    public String recommendedVersionMsg;
    public int extractVideoTimeOut;
    public int longPollingInterval = 60;
    public int delayInterval = 5;
    public int heartBeatInterval = 60;
    public int scheduleCheckingInterval = 60;
    public int accountStatusCheckInterval = 3600;
    public int downloadRetryInterval;
    public int apiTimeOut;
    public int ensurePollingInterval;
    public Boolean wsEnabled;
    public PowerByMelriZo powerbyMelriZo;

    public int getHeartBeatInterval() {
        return heartBeatInterval;
    }

    public int getPollingInterval() {
        return longPollingInterval;
    }
}
