package com.melrizo.player.util;

import android.content.Context;

/**
 * Checks the Wi-Fi file of a flash drive before it is applied.
 */
public abstract class ConfigValidator {

    /**
     * Valid means at least one network with an SSID can be read from it.
     */
    public static boolean isValidConfig(Context context, String content) {
        return !ConfigApplier.readWifiConfigs(content).isEmpty();
    }
}
