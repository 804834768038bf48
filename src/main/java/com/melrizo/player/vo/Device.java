/*
 * A Gson-deserialized device record that extends Resource, sizing its layout to the full screen
 * and adding its own background image to the file-usage list. Several comparison methods each
 * check another Device against this one for one kind of change: intervals, background, content-tag
 * rule, or player class and account status. State predicates derive pairing, expiry and branding
 * from accountId, accountStatus and powerbyMelriZo. getDeviceData packages the subset that
 * DeviceData compares.
 */
package com.melrizo.player.vo;

import android.text.TextUtils;

import com.melrizo.player.util.AdminAccounts;
import com.melrizo.player.util.CacheCleaner;
import com.melrizo.player.util.DeviceUtils;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Device.
 */
public class Device extends Resource {
  @SerializedName("_id")
  public String _id;
  @SerializedName("secret")
  public String secret;
  @SerializedName("accountId")
  public String accountId;
  public String deviceName;
  @SerializedName("serialNo")
  public String serialNo;
  @SerializedName("backgroundColor")
  public String backgroundColor;
  @SerializedName("backgroundType")
  public String backgroundType;
  @SerializedName("backgroundBucket")
  public String backgroundBucket;
  @SerializedName("backgroundAWSS3ID")
  public String backgroundAWSS3ID;
  @SerializedName("flag")
  public boolean flag;
  @SerializedName("pairingCode")
  public String pairingCode;
  @SerializedName("tz")
  public String timezone;
  @SerializedName("pollingInterval")
  public int pollingInterval;
  @SerializedName("heartbeatInterval")
  public int heartbeatInterval;
  @SerializedName("accountStatus")
  public boolean accountStatus;
  @SerializedName("currentSelectionDate")
  public CurrentSelectionDate currentSelectionDate;
  public long currentSelectionTS = 0;
  public List<String> tags;
  @SerializedName("syncPlay")
  public boolean syncPlay;
  public boolean externalStorage;
  public String sensorAssetId;
  public String sensorAssetLastUpdateDate;
  public boolean muted;
  public FeatureData featureData;
  public FeatureRest feature;
  public Playlists preloadPlaylist;
  public String orientation;
  public String aiAssetId;

  @SerializedName("localAppVersion")
  public String localAppVersion;

  public String manufacturer;
  public String model;
  public String osVersion;
  public String creationDate;
  public String utilsVersion;
  public boolean powerbyMelriZo;
  public ComData externalComData;
  public ComData sensorComData;
  /**
   * These are boxed so that a missing JSON key stays null. isIntervalChange then sees null versus
   * a value as a change.
   */
  public Boolean wsDisabled;
  public Boolean wsEnabled;
  public boolean aiSendData;

  public List<ScheduleItem> scheduleOps;
  public String scheduleOpsNextTS;
  public List<ScheduleItem> scheduleCEC;
  public String scheduleCECNextTS;

  /**
   * Returns null when feature is absent, so callers can tell "unset" apart from false;
   * offlineIndicator follows the same rule.
   */
  public Boolean downloadingStatusDisabled() {
    return feature == null ? null : feature.downloadingStatusDisabled;
  }

  public Boolean offlineIndicator() {
    return feature == null ? null : feature.offlineIndicator;
  }

  @Override
  protected DeviceData getDeviceData() {
    return DeviceData.fromDevice(this);
  }

  // Whether this device's account is one of the admin accounts.
  public boolean isAdminMode() {
    return accountId != null && AdminAccounts.accountIds.contains(accountId);
  }

  public boolean isPaired() {
    return !TextUtils.isEmpty(accountId);
  }

  public boolean isShowMelrizo() {
    // The branding is shown only when all three hold: the flag is set, the device is paired, and
    // the account status is true.
    return this.powerbyMelriZo && isPaired() && accountStatus;
  }

  /**
   * An unpaired device is never reported as expired, whatever its accountStatus.
   */
  public boolean isAccountExpired() {
    return isPaired() && !accountStatus;
  }

  @Override
  protected int getViewWidth() {
    return DeviceUtils.getScreenWidth();
  }

  @Override
  protected int getViewHeight() {
    return DeviceUtils.getScreenHeight();
  }

  @Override
  protected Size getSize() {
    return DeviceUtils.getScreenSize();
  }

  @Override
  protected Size getPercentSize() {
    return new Size(100f, 100f);
  }

  @Override
  public List<FileUsing> getFileUsingList() {
    List<FileUsing> fileUsingList = super.getFileUsingList();
    // Adds the background image's cache entry, named by the MD5 hex of its id, so the image counts
    // as in use. It is skipped for non-image types, for empty ids, or when hashing returns null.
    if (BackgroundType.IMAGE.getName().equals(backgroundType) &&
        !TextUtils.isEmpty(backgroundAWSS3ID)) {
      String hash = CacheCleaner.md5Hex(backgroundAWSS3ID);
      if (hash != null) {
        fileUsingList.add(new FileUsing(hash));
      }
    }
    return fileUsingList;
  }

  public boolean isIntervalChange(Device d) {
    // The Boolean fields are compared with !=, which works on object references rather than on
    // unboxed values.
    return d.heartbeatInterval != this.heartbeatInterval
        || d.pollingInterval != this.pollingInterval
        || d.wsEnabled != this.wsEnabled
        || d.wsDisabled != this.wsDisabled;
  }

  public boolean isDiffBackground(Device d) {
    // Because && binds tighter than ||, this reports a change when the types differ, when both are
    // color and the colors differ, or when both are image and the ids differ. For example, color
    // "#FFF" against color "#000" is true, while two transparent backgrounds are never different.
    return DeviceUtils.notEquals(this.backgroundType, d.backgroundType)
        || BackgroundType.COLOR.getName().equals(this.backgroundType)
        && (DeviceUtils.notEquals(this.backgroundColor, d.backgroundColor))
        || BackgroundType.IMAGE.getName().equals(this.backgroundType)
        && (DeviceUtils.notEquals(this.backgroundAWSS3ID, d.backgroundAWSS3ID));
  }

  public boolean isContentTagChange(Device d) {
    // The content-tag rule's lastUpdatedDate serves as its version. A missing featureData or rule
    // counts as null, so a rule missing on both sides is no change.
    String contentTagLU = (featureData == null || featureData.contentTagRule == null) ? null : featureData.contentTagRule.lastUpdatedDate;
    String dContentTagLU = (d.featureData == null || d.featureData.contentTagRule == null) ? null : d.featureData.contentTagRule.lastUpdatedDate;
    return DeviceUtils.notEquals(contentTagLU, dContentTagLU);
  }

  // Includes
  // 1. account status change.
  // 2. player change (compared by player data class).
  public boolean isPlayerChange(Device d) {
    if (this.accountStatus != d.accountStatus) {
      return true;
    }
    PlayerData l = this.getPlayerData();
    // Only the runtime class of each PlayerData is compared. Two players of the same class with
    // different contents therefore are not a change, and null on one side only is a change.
    PlayerData r = d.getPlayerData();
    String className1 = l != null ? l.getClass().getName() : null;
    String className2 = r != null ? r.getClass().getName() : null;
    return DeviceUtils.notEquals(className1, className2);
  }

  @Override
  protected boolean getSupportAudio() {
    return true;
  }

  @Override
  protected boolean isSupportBackgroundMusic() {
    return true;
  }

  public boolean has4ZoneHeavy() {
    // Two zones with any 4K video are enough. A single zone with 4K video fails the second clause,
    // so it depends on the heavy-zone count alone.
    return zoneHeavyCount() >= 4
        || (zoneCount() > 1 && hasVideo4K());
  }

  public boolean isDisableAutoUpdate() {
    // Auto-update counts as disabled only when feature exists and sets the flag; a missing feature
    // means it is enabled.
    return feature != null && feature.isDisableAutoUpdate;
  }

  public boolean isValid() {
    // Validity depends only on a non-empty _id, not on pairing.
    return !TextUtils.isEmpty(_id);
  }
}
