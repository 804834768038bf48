/*
 * A mutable holder with one getter and setter per path; the setters store values as given, with no
 * check or normalizing, and a path never set reads back as null.
 */
package com.melrizo.player.vo;

/**
 * Paths of the auto-pair files found on a flash drive.
 */
public class FlashDataX96 {
    /**
     * The four paths are independent: setting one never changes another, so a caller can fill only
     * the ones it found.
     */
    private String sdcardPath;
    private String wifiPath;
    private String timeZonePath;
    private String pairingCodePath;

    public String getSdcardPath() {
        return sdcardPath;
    }

    public void setSdcardPath(String sdcardPath) {
        this.sdcardPath = sdcardPath;
    }

    public String getWifiPath() {
        return wifiPath;
    }

    public void setWifiPath(String wifiPath) {
        this.wifiPath = wifiPath;
    }

    public String getTimeZonePath() {
        return timeZonePath;
    }

    public void setTimeZonePath(String timeZonePath) {
        this.timeZonePath = timeZonePath;
    }

    public String getPairingCodePath() {
        return pairingCodePath;
    }

    public void setPairingCodePath(String pairingCodePath) {
        this.pairingCodePath = pairingCodePath;
    }
}
