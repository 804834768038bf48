package com.melrizo.player.vo;

import java.util.HashMap;
import java.util.Map;

import w3.c_2;

/**
 * toMap keeps null values as entries. Its keys match the field annotations.
 */
public class EsperInfo {
    @c_2("esperVersion")
    public String esperVersion;
    @c_2("esperDeviceId")
    public String esperDeviceId;

    public EsperInfo(String esperVersion, String esperDeviceId) {
        this.esperVersion = esperVersion;
        this.esperDeviceId = esperDeviceId;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("esperVersion", esperVersion);
        map.put("esperDeviceId", esperDeviceId);
        return map;
    }
}
