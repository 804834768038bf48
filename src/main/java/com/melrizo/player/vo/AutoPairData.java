package com.melrizo.player.vo;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of the auto-pair request: this device's UUID and the pairing code read from a flash drive
 * or a provisioning file.
 */
public class AutoPairData {
    @SerializedName("UUID")
    public String UUID;
    @SerializedName("pairingCode")
    public String pairingCode;

    public static AutoPairData generate(String uuid, String pairingCode) {
        AutoPairData data = new AutoPairData();
        data.UUID = uuid;
        data.pairingCode = pairingCode;
        return data;
    }

    /**
     * Keys match the serialized names, for signing.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("UUID", UUID);
        map.put("pairingCode", pairingCode);
        return map;
    }
}
