/*
 * Turns provisioning WifiConfig records into WifiConfiguration entries through the system
 * WifiManager. addWifiConfig picks the key management from the security text, adds the network and
 * enables it. clearWifiConfigs removes every configured network. Both end with saveConfiguration.
 */
package com.melrizo.player.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Saves Wi-Fi networks of provisioning files on the device.
 */
public abstract class WifiUtils {

    /**
     * A network as WifiConfiguration wants it: SSID and PSK already in double quotes. security
     * names WEP, a WPA kind, or anything else for an open network.
     */
    public static class WifiConfig {
        public final String ssid;
        public final String security;
        public final boolean hidden;
        /**
         * Used as given, either as WEP key 0 or as the WPA passphrase; it may be null.
         */
        public final String psk;

        public WifiConfig(String ssid, String security, boolean hidden, String psk) {
            this.ssid = ssid;
            this.security = security;
            this.hidden = hidden;
            this.psk = psk;
        }
    }

    private static WifiManager getWifiManager(Context context) {
        // Asks the application context for the service, so the manager isn't tied to an activity's
        // lifetime.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static void clearWifiConfigs(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        // A null list skips the removals, but the configuration is still saved.
        if (networks != null) {
            for (WifiConfiguration network : networks) {
                wifiManager.removeNetwork(network.networkId);
            }
        }
        wifiManager.saveConfiguration();
    }

    /**
     * Saves the network and enables it; with replace it becomes the network in use.
     */
    public static void addWifiConfig(Context context, WifiConfig config, boolean replace) {
        WifiConfiguration network = new WifiConfiguration();
        network.SSID = config.ssid;
        network.hiddenSSID = config.hidden;
        // Matching uses case-insensitive substrings. "wpa2-psk" upper-cases to "WPA2-PSK" and
        // takes the WPA branch. Null or "NONE" matches neither branch and gives an open network.
        String security = config.security != null ? config.security.toUpperCase() : "";
        if (security.contains("WEP")) {
            network.wepKeys[0] = config.psk;
            network.wepTxKeyIndex = 0;
            // WEP uses no key management and key slot 0, and allows both open and shared
            // authentication.
            network.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            network.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            network.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (security.contains("WPA") || security.contains("PSK")) {
            network.preSharedKey = config.psk;
            network.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            network.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        WifiManager wifiManager = getWifiManager(context);
        int networkId = wifiManager.addNetwork(network);
        // addNetwork returns -1 on failure; then nothing is enabled or saved.
        if (networkId != -1) {
            // With true, enableNetwork disables all other networks. So the network passed with
            // replace set becomes the one in use, while the others are only enabled.
            wifiManager.enableNetwork(networkId, replace);
            wifiManager.saveConfiguration();
        }
    }
}
