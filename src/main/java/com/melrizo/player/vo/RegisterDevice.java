/*
 * Device details sent when registering. Most values come from android.os.Build when the object is
 * created, and toMap flattens every field into a String-keyed map.
 */
package com.melrizo.player.vo;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

public class RegisterDevice {
    /**
     * Serialized under "tz"; toMap uses the same key.
     */
    @SerializedName("tz")
    public String timezone;
    @SerializedName("serialNo")
    public String serialNo;
    /**
     * Start empty rather than null, so toMap puts strings under these keys unless they are
     * reassigned.
     */
    public String UUID = "";
    public String secret = "";
    public String browser = "Webview";
    public String browserVersion = "56.0.2924.87";
    public String os = "android";
    public String osVersion = android.os.Build.VERSION.RELEASE;
    public String device;
    public String model;
    public String platform;
    public String manufacturer;
    public boolean isVirtual;
    public boolean isWebViewer;
    public String localAppVersion;
    public String deviceTime;
    public String typeBuild;

    public RegisterDevice() {
        // device and manufacturer both hold Build.MANUFACTURER.
        device = Build.MANUFACTURER;
        model = android.os.Build.MODEL;
        platform = android.os.Build.BOARD;
        manufacturer = Build.MANUFACTURER;
        isVirtual = false;
        isWebViewer = false;
        localAppVersion = "45.17.26";
    }

    @Override
    public String toString() {
        // Prints nine of the fields, space separated; secret and the remaining fields are left
        // out.
        return String.format("%s %s %s %s %s %s %s %s %s", UUID, browser, browserVersion, os,
                             osVersion, device, model, platform, manufacturer);
    }

    /**
     * Puts all seventeen fields under keys matching their names, except timezone, which goes under
     * "tz". Fields never set, such as deviceTime or typeBuild, go in as null values, which HashMap
     * accepts.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("UUID", UUID);
        map.put("secret", secret);
        map.put("browser", browser);
        map.put("browserVersion", browserVersion);
        map.put("os", os);
        map.put("osVersion", osVersion);
        map.put("device", device);
        map.put("model", model);
        map.put("platform", platform);
        map.put("manufacturer", manufacturer);
        map.put("isVirtual", isVirtual);
        map.put("isWebViewer", isWebViewer);
        map.put("localAppVersion", localAppVersion);
        map.put("typeBuild", typeBuild);
        map.put("tz", timezone);
        map.put("serialNo", serialNo);
        map.put("deviceTime", deviceTime);

        return map;
    }
}
