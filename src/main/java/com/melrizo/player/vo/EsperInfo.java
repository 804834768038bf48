/*
 * Holds a version and a device id and hands them out as a two-entry map whose keys match the Gson
 * SerializedName keys.
 */
package com.melrizo.player.vo;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

public class EsperInfo {
    @SerializedName("esperVersion")
    public String esperVersion;
    @SerializedName("esperDeviceId")
    public String esperDeviceId;

    public EsperInfo(String esperVersion, String esperDeviceId) {
        this.esperVersion = esperVersion;
        this.esperDeviceId = esperDeviceId;
    }

    /**
     * Null values stay in the map as null entries rather than being left out.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("esperVersion", esperVersion);
        map.put("esperDeviceId", esperDeviceId);
        return map;
    }
}
