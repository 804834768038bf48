/*
 * A snapshot of the device settings that affect playback: background, sync play, tags, content-tag
 * rule, mute and playback control. It is built from a Device and compared with another snapshot to
 * decide what changed. fromDevice fills every field, fromKioskPlayer fills only id, mute and
 * playback, and fromLocal keeps the defaults.
 */
package com.melrizo.player.vo;

import java.io.Serializable;
import java.util.List;

/**
 * DeviceData of Device: background, sync play, tags and playback settings used to detect changes.
 */
public class DeviceData implements Serializable {
  public String deviceId;
  public DeviceBackground background;
  public boolean syncPlay;
  public List<String> tags;
  public ContentTagRule contentTagRule;
  // Playback control configuration.
  public boolean playbackEnable = true;
  public boolean playbackAutoPlay = true;
  public int playbackTimeout = 60;
  public boolean playbackControlNavBar;
  public boolean isMute = false;

  private DeviceData() {
  }

  public static DeviceData fromLocal() {
    return new DeviceData();
  }

  public static DeviceData fromDevice(Device device) {
    DeviceData data = new DeviceData();
    data.deviceId = device._id;
    // tags and contentTagRule are assigned by reference, so this snapshot shares those objects
    // with the Device.
    data.tags = device.tags;
    if (device.featureData != null) {
      data.contentTagRule = device.featureData.contentTagRule;
    }
    data.background = DeviceBackground.fromDevice(device);
    data.syncPlay = device.syncPlay;
    data.isMute = device.muted;
    if (device.feature != null) {
      data.playbackEnable = device.feature.playbackControl;
      data.playbackTimeout = device.feature.playbackControlTimeout;
      data.playbackAutoPlay = device.feature.playbackControlAutoplay;
      data.playbackControlNavBar = device.feature.playbackControlNavBar;
    }
    return data;
  }

  public static DeviceData fromKioskPlayer(Device device) {
    // Leaves background null, so isBackgroundChange involving a snapshot from this factory is
    // always false.
    DeviceData data = new DeviceData();
    data.deviceId = device._id;
    data.isMute = device.muted;
    if (device.feature != null) {
      data.playbackEnable = device.feature.playbackControl;
      data.playbackTimeout = device.feature.playbackControlTimeout;
      data.playbackAutoPlay = device.feature.playbackControlAutoplay;
      data.playbackControlNavBar = device.feature.playbackControlNavBar;
    }
    return data;
  }

  public boolean isChange(DeviceData deviceData) {
    // Tags, contentTagRule and mute are not compared, so a change to only those returns false.
    return isBackgroundChange(deviceData)
        || isSyncPlayChange(deviceData)
        || isPlaybackChange(deviceData);
  }

  public boolean isSyncPlayChange(DeviceData deviceData) {
    return syncPlay != deviceData.syncPlay;
  }

  public boolean isBackgroundChange(DeviceData deviceData) {
    // A missing background on either side counts as unchanged.
    return background != null && deviceData.background != null && background.isDiffBackground(deviceData.background);
  }

  public boolean isPlaybackChange(DeviceData deviceData) {
    return (playbackEnable != deviceData.playbackEnable)
        || (playbackAutoPlay != deviceData.playbackAutoPlay)
        || (playbackTimeout != deviceData.playbackTimeout)
        || (playbackControlNavBar != deviceData.playbackControlNavBar);
  }
}
