package com.melrizo.player.data.downloadAssets.download;

/**
 * Thrown by a download when the device has no network.
 */
public class NoNetworkException extends Exception {
}
