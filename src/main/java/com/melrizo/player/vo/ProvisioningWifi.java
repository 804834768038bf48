package com.melrizo.player.vo;

import com.google.gson.annotations.SerializedName;

/**
 * A Wi-Fi network of a provisioning file.
 */
public class ProvisioningWifi {
    @SerializedName("ssid")
    public String ssid;
    @SerializedName("psk")
    public String psk;
    @SerializedName("security")
    public String security;
    @SerializedName("hidden")
    public boolean hidden;
}
