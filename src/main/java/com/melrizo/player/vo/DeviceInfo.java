/*
 * Holds device status values and turns them into key/value form in three ways: Gson reads and
 * writes the fields by their SerializedName keys, while toJSONObject and toMap build an org.json
 * object or a HashMap by hand with the same keys. Keys such as "feature.isVolumeFixed" are single
 * flat keys that contain a dot, not nested objects, in all three forms. A maintainer adding a
 * field has to add it to both hand-written methods, or it will only travel through Gson.
 */
package com.melrizo.player.vo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    @SerializedName("localAppVersion")
    public String localAppVersion;
    @SerializedName("feature.isVolumeFixed")
    public Boolean isVolumeFixed;
    @SerializedName("feature.isPowerDisable")
    public Boolean isPowerDisable;
    @SerializedName("pollingInterval")
    public Integer pollingInterval;
    @SerializedName("heartbeatInterval")
    public Integer heartbeatInterval;
    @SerializedName("tz")
    public String timezone;
    @SerializedName("serialNo")
    public String serialNo;
    /**
     * From here down the fields carry no SerializedName, so Gson uses the field name itself, which
     * is the same key that toJSONObject and toMap write.
     */
    public Long usedStorage;
    public Long totalMem;
    public Long availableStorage;
    public String typeBuild;
    public String browser;
    public String browserVersion;
    public String deviceTime;
    public String macAddress;

    /**
     * The org.json put with a null value removes the key instead of storing it, so any field still
     * null here is left out of the resulting object. For example, an unset macAddress produces no
     * "macAddress" key at all.
     */
    public JSONObject toJSONObject() throws JSONException{
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("localAppVersion", localAppVersion);
        jsonObject.put("pollingInterval", pollingInterval);
        jsonObject.put("heartbeatInterval", heartbeatInterval);
        jsonObject.put("tz", timezone);
        jsonObject.put("serialNo", serialNo);
        jsonObject.put("feature.isVolumeFixed", isVolumeFixed);
        jsonObject.put("feature.isPowerDisable", isPowerDisable);
        jsonObject.put("usedStorage", usedStorage);
        jsonObject.put("totalMem", totalMem);
        jsonObject.put("availableStorage", availableStorage);
        jsonObject.put("typeBuild", typeBuild);
        jsonObject.put("browser", browser);
        jsonObject.put("browserVersion", browserVersion);
        jsonObject.put("deviceTime", deviceTime);
        jsonObject.put("macAddress", macAddress);
        return jsonObject;
    }

    /**
     * Unlike toJSONObject, the map always holds all fifteen keys, and fields that are null stay in
     * it as null values.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("localAppVersion", localAppVersion);
        map.put("pollingInterval", pollingInterval);
        map.put("heartbeatInterval", heartbeatInterval);
        map.put("tz", timezone);
        map.put("serialNo", serialNo);
        map.put("feature.isVolumeFixed", isVolumeFixed);
        map.put("feature.isPowerDisable", isPowerDisable);
        map.put("usedStorage", usedStorage);
        map.put("totalMem", totalMem);
        map.put("availableStorage", availableStorage);
        map.put("typeBuild", typeBuild);
        map.put("browser", browser);
        map.put("browserVersion", browserVersion);
        map.put("deviceTime", deviceTime);
        map.put("macAddress", macAddress);
        return map;
    }
}
