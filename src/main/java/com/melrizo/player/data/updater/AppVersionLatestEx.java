package com.melrizo.player.data.updater;

/**
 * The player runs a version below the server's minimum: it needs the update to latestVersion,
 * the newest version the server offers.
 */
public class AppVersionLatestEx extends Exception {
    public final String latestVersion;

    public AppVersionLatestEx(String latestVersion) {
        super("Latest version: " + latestVersion);
        this.latestVersion = latestVersion;
    }
}
