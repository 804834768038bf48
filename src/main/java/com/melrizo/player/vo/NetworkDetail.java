package com.melrizo.player.vo;

/**
 * Addresses and Wi-Fi details shown in the device info report. Unknown values stay null.
 */
public class NetworkDetail {
    public String ethernetIp;
    public String wifiIp;
    public String wifiNetwork;
    public Integer wifiChanel;
    public Integer wifiStrength;
    public Integer wifiType;
    public Integer wifiFrequency;
}
