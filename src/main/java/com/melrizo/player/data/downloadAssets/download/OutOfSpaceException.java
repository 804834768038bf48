package com.melrizo.player.data.downloadAssets.download;

/**
 * Thrown by a download when the cache cannot make room for the file.
 */
public class OutOfSpaceException extends Exception {
}
