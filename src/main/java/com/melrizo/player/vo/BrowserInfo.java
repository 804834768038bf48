package com.melrizo.player.vo;

/**
 * Package name and version of the WebView or browser.
 */
public class BrowserInfo {
    public final String name;
    public final String version;

    public BrowserInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
