/*
 * Carries a partial update of device feature flags, where a null field means that flag is not
 * being changed. toJSONObject and toMap both leave null fields out, so only the flags that were
 * set are sent. They use the same dotted keys that Gson uses through the SerializedName
 * annotations.
 */
package com.melrizo.player.vo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.annotations.SerializedName;

public class UpdateDeviceFeature {

    @SerializedName("feature.isDisplayOfflineIndicator")
    public Boolean isDisplayOfflineIndicator;
    @SerializedName("feature.isDownloadingStatusDisabled")
    public Boolean isDownloadingStatusDisabled;
    @SerializedName("feature.isDisableAutoUpdate")
    public Boolean isDisableAutoUpdate;

    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        if (isDisplayOfflineIndicator != null) {
            object.put("feature.isDisplayOfflineIndicator", isDisplayOfflineIndicator);
        }
        if (isDownloadingStatusDisabled != null) {
            object.put("feature.isDownloadingStatusDisabled", isDownloadingStatusDisabled);
        }
        if (isDisableAutoUpdate != null) {
            object.put("feature.isDisableAutoUpdate", isDisableAutoUpdate);
        }
        return object;
    }

    /**
     * Same keys and null rule as toJSONObject, for callers that need a plain map.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if (isDisplayOfflineIndicator != null) {
            map.put("feature.isDisplayOfflineIndicator", isDisplayOfflineIndicator);
        }
        if (isDownloadingStatusDisabled != null) {
            map.put("feature.isDownloadingStatusDisabled", isDownloadingStatusDisabled);
        }
        if (isDisableAutoUpdate != null) {
            map.put("feature.isDisableAutoUpdate", isDisableAutoUpdate);
        }
        return map;
    }
}
