package com.melrizo.player.vo;

/**
 * Signed query values of a request: key id, signature and expiry time.
 */
public class ApiSecure {
    public final String accessKeyId;
    public final String signature;
    public final long expires;

    public ApiSecure(String accessKeyId, String signature, long expires) {
        this.accessKeyId = accessKeyId;
        this.signature = signature;
        this.expires = expires;
    }
}
