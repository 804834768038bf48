package com.melrizo.player.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Applies the Wi-Fi file of a flash drive: a list of
 * {@code <network ssid="..." security="WPA" psk="..." hidden="false"/>} elements. Every network is
 * saved, and the first one is put in use.
 */
public abstract class ConfigApplier {

    public static void applyWifiConfig(Context context, String content) {
        List<WifiUtils.WifiConfig> configs = readWifiConfigs(content);
        for (int i = 0; i < configs.size(); i++) {
            WifiUtils.addWifiConfig(context, configs.get(i), i == 0);
        }
    }

    /**
     * Empty when the content isn't such a file.
     */
    static List<WifiUtils.WifiConfig> readWifiConfigs(String content) {
        List<WifiUtils.WifiConfig> configs = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "network".equals(parser.getName())) {
                    String ssid = parser.getAttributeValue(null, "ssid");
                    String psk = parser.getAttributeValue(null, "psk");
                    if (!TextUtils.isEmpty(ssid)) {
                        configs.add(new WifiUtils.WifiConfig("\"" + ssid + "\"",
                                parser.getAttributeValue(null, "security"),
                                "true".equals(parser.getAttributeValue(null, "hidden")),
                                psk != null ? "\"" + psk + "\"" : null));
                    }
                }
            }
        } catch (Exception e) {
            configs.clear();
        }
        return configs;
    }
}
