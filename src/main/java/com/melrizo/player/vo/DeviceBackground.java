/*
 * An immutable snapshot of a device's background settings, copied from a Device. It answers
 * whether the background is transparent, uses an image, or differs from another snapshot, and
 * turns a color setting into a drawable.
 */
package com.melrizo.player.vo;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.melrizo.player.util.DeviceUtils;

import java.io.Serializable;

/**
 * Device background.
 */
public class DeviceBackground implements Serializable {

  public final String backgroundType;
  public final String backgroundColor;
  public final String backgroundAWSS3ID;
  public final String backgroundBucket;

  public DeviceBackground(String backgroundType, String backgroundColor, String backgroundAWSS3ID, String backgroundBucket) {
    this.backgroundType = backgroundType;
    this.backgroundColor = backgroundColor;
    this.backgroundAWSS3ID = backgroundAWSS3ID;
    this.backgroundBucket = backgroundBucket;
  }

  public static DeviceBackground fromDevice(Device device) {
    return new DeviceBackground(device.backgroundType, device.backgroundColor, device.backgroundAWSS3ID, device.backgroundBucket);
  }

  public boolean isTransparent() {
    // Transparent means the transparent type, or the color type with exactly the string
    // "#00000000". Other spellings of a zero-alpha color, such as lowercase variants, do not
    // match.
    return BackgroundType.TRANSPARENT.getName().equals(this.backgroundType)
        || BackgroundType.COLOR.getName().equals(this.backgroundType)
        && "#00000000".equals(this.backgroundColor);
  }

  public boolean isImage() {
    // Needs a non-null id but, unlike Device.getFileUsingList, accepts an empty one.
    return BackgroundType.IMAGE.getName().equals(this.backgroundType)
        && this.backgroundAWSS3ID != null;
  }

  public boolean isDiffBackground(DeviceBackground background) {
    // Uses the same precedence rule as Device.isDiffBackground. The bucket never takes part, so a
    // change of bucket alone goes undetected.
    return DeviceUtils.notEquals(this.backgroundType, background.backgroundType)
        || BackgroundType.COLOR.getName().equals(this.backgroundType)
        && (DeviceUtils.notEquals(this.backgroundColor, background.backgroundColor))
        || BackgroundType.IMAGE.getName().equals(this.backgroundType)
        && (DeviceUtils.notEquals(this.backgroundAWSS3ID, background.backgroundAWSS3ID));
  }

  @Override
  public String toString() {
    return "DeviceBackground{" +
        "backgroundType='" + backgroundType + '\'' +
        ", backgroundColor='" + backgroundColor + '\'' +
        ", backgroundAWSS3ID='" + backgroundAWSS3ID + '\'' +
        ", backgroundBucket='" + backgroundBucket + '\'' +
        '}';
  }

  public ColorDrawable getBackgroundColor() {
    // Starts transparent and keeps that for non-color types, or when parseColor throws on a null
    // or malformed value; "#FF0000" yields opaque red.
    ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
    // Set Background color
    if (BackgroundType.COLOR.getName().equals(this.backgroundType)) {
      try {
        color = new ColorDrawable(Color.parseColor(this.backgroundColor));
      } catch (Exception ignored) {
      }
    }
    return color;
  }
}
