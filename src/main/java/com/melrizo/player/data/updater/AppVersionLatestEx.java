package com.melrizo.player.data.updater;

/**
 * The player already runs the newest version the server offers.
 */
public class AppVersionLatestEx extends Exception {
    public final String latestVersion;

    public AppVersionLatestEx(String latestVersion) {
        super("Latest version: " + latestVersion);
        this.latestVersion = latestVersion;
    }
}
