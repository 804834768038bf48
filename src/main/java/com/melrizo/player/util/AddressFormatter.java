/*
 * Static helpers that read connectivity through ConnectivityManager, collect IPv4 addresses of
 * Ethernet and Wi-Fi interfaces by name prefix, read the hardware addresses of wlan0 and eth0 as
 * colon-separated hex, and check the stored device for admin mode. None of them throws: failures
 * show up as false, unset fields or empty strings.
 */
package com.melrizo.player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.melrizo.player.App;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.NetworkDetail;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Network facts of the device: connection, IP and MAC addresses, and whether the paired account
 * is an admin account.
 */
public abstract class AddressFormatter {

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) App.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both count as
        // offline.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isOnline() {
        // Gives the same answer as isNetworkAvailable, and so does isConfigured below.
        return isNetworkAvailable();
    }

    public static boolean isConfigured() {
        return isNetworkAvailable();
    }

    public static boolean isAdmin() {
        Device device = App.getInstance().autoUpdateStore.getDevice();
        // A device that has not been stored counts as not admin.
        return device != null && device.isAdminMode();
    }

    /**
     * An address without its scope ("%wlan0"), IPv6 in brackets.
     */
    public static String format(String address) {
        if (address == null) {
            return "";
        }
        int scope = address.indexOf('%');
        String host = scope > -1 ? address.substring(0, scope) : address;
        return host.contains(":") ? "[" + host + "]" : host;
    }

    /**
     * The IPv4 addresses of the Wi-Fi and Ethernet interfaces.
     */
    public static NetworkDetail getIpAddress(Context context) {
        NetworkDetail detail = new NetworkDetail();
        try {
            // Only the interface name decides the field: names starting with eth set ethernetIp
            // and names starting with wlan set wifiIp. When several addresses match, the last one
            // listed wins.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        if (networkInterface.getName().startsWith("eth")) {
                            detail.ethernetIp = address.getHostAddress();
                        } else if (networkInterface.getName().startsWith("wlan")) {
                            detail.wifiIp = address.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception, including one from a null interface enumeration, stops the scan and
            // returns whatever fields were set before it.
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * The Wi-Fi MAC, then the Ethernet MAC, joined by ","; interfaces without one are left out.
     */
    public static String getMacAddress(Context context) {
        List<String> macs = new ArrayList<>();
        for (String name : new String[]{"wlan0", "eth0"}) {
            String mac = readMac(name);
            if (mac != null) {
                macs.add(mac);
            }
        }
        // With both MACs the result is the Wi-Fi MAC, a comma and then the Ethernet MAC; with
        // neither it is an empty string.
        return TextUtils.join(",", macs);
    }

    /**
     * The Wi-Fi MAC, else the Ethernet MAC, else "".
     */
    public static String getMacAddress() {
        String mac = readMac("wlan0");
        if (mac == null) {
            mac = readMac("eth0");
        }
        return mac != null ? mac : "";
    }

    private static String readMac(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            byte[] address = networkInterface != null ? networkInterface.getHardwareAddress() : null;
            // A missing interface, a missing hardware address and an empty one all give null,
            // which both callers treat as no MAC.
            if (address == null || address.length == 0) {
                return null;
            }
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                if (mac.length() > 0) {
                    mac.append(':');
                }
                // Each byte becomes two upper-case hex digits, so bytes 0x0A and 0xFF give
                // "0A:FF"; Locale.US keeps the digits ASCII.
                mac.append(String.format(Locale.US, "%02X", b));
            }
            return mac.toString();
        } catch (Exception e) {
            // Any exception, such as a SocketException from the lookup, counts as no MAC.
            return null;
        }
    }
}
