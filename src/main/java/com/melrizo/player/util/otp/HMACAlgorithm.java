/*
 * Maps lowercase hash names to the standard Java HMAC algorithm names each constant carries, such
 * as "HmacSHA256" for SHA256.
 */
package com.melrizo.player.util.otp;

public enum HMACAlgorithm {

    SHA1("HmacSHA1"),
    SHA224("HmacSHA224"),
    SHA256("HmacSHA256"),
    SHA384("HmacSHA384"),
    SHA512("HmacSHA512");

    /**
     * Matching is exact and case-sensitive, so null, "SHA256" or any unknown name all fall back to
     * SHA1.
     */
    public static HMACAlgorithm fromName(String name) {
        if (name != null)
            switch (name) {
                case "sha1":
                    return SHA1;
                case "sha224":
                    return SHA224;
                case "sha256":
                    return SHA256;
                case "sha384":
                    return SHA384;
                case "sha512":
                    return SHA512;
            }
        return SHA1;
    }

    private final String algorithmName;

    public String getAlgorithmName() {
        return this.algorithmName;
    }

    HMACAlgorithm(String algorithmName) {
        this.algorithmName = algorithmName;
    }
}
