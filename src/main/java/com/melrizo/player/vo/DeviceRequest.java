/*
 * Maps the device's server identity to and from JSON under the serialized field names, and derives
 * the paired state from accountId alone.
 */
package com.melrizo.player.vo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Identity of this device on the server, kept from registration and pairing.
 */
public class DeviceRequest {
    @SerializedName("_id")
    public String _id;
    @SerializedName("secret")
    public String secret;
    @SerializedName("UUID")
    public String UUID;
    @SerializedName("pairingCode")
    public String pairingCode;
    @SerializedName("autoPairingUrl")
    public String autoPairingUrl;
    @SerializedName("accountId")
    public String accountId;

    public boolean isPaired() {
        // A null or empty accountId means unpaired; any other text, even only spaces, counts as
        // paired.
        return !TextUtils.isEmpty(accountId);
    }
}
