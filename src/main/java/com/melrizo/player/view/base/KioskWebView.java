package com.melrizo.player.view.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * WebView of kiosk pages and links: cookies, third-party ones included, and mixed content are
 * allowed, geolocation is off.
 */
public class KioskWebView extends BaseWebView {

    public KioskWebView(Context context) {
        this(context, null);
    }

    public KioskWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGeolocationEnabled(false);
        setMixedContentAllowed(true);
        setCookiesEnabled(true);
        setThirdPartyCookiesEnabled(true);
    }
}
