/*
 * Base for slides that show web content: the constructor copies the asset's link, type, browser
 * and script settings into fields, along with the device background and display scale, so the
 * viewer reads fixed values rather than the asset. The type checks compare appType with AppType
 * names, except isVimeo, which reads webType from the asset. Duration is the asset's millisecond
 * duration taken at construction.
 */
package com.melrizo.player.view.slide.data;

import com.melrizo.player.util.AppUtils;
import com.melrizo.player.vo.AppType;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DeviceBackground;
import com.melrizo.player.vo.DisplayData;

public abstract class WebSlideData extends SlideData {
    public final String appType;
    public final boolean disable3rdPartyCookies;
    public final String embedLink;
    public final boolean newRequestDesktopSite;
    public final boolean newWebView;
    public final boolean requestDesktopSite;
    public final int refreshInterval;
    public final String scale;
    public final boolean transparent;
    public final String userTouchRequired;
    public final String webLink;
    public final String webType;
    public final boolean messagingRequired;
    public final String assetId;
    public final boolean signatureRequired;
    /**
     * Not final, unlike most fields here, so it can be replaced after construction;
     * isTransparentBackground reads it.
     */
    public DeviceBackground background;
    public boolean supportBackground;
    public final String javascript;
    public final int javascriptMaxRetries;
    public final String twoFASecret;
    public final String vimeoVideoWeb;
    private final long duration;

    protected WebSlideData(DisplayData displayData, Assets assets, String javascript, String twoFASecret, String vimeoVideoWeb) {
        super(displayData, assets);
        this.webLink = assets.webLink;
        this.embedLink = assets.embedLink;
        this.appType = assets.getAppType();
        this.webType = assets.webType;
        this.requestDesktopSite = assets.requestDesktopSite;
        this.newRequestDesktopSite = assets.newRequestDesktopSite;
        // Derived by AppUtils from the whole asset rather than from a single field.
        this.userTouchRequired = AppUtils.getRequireUserGesture(assets);
        this.newWebView = assets.newWebView;
        this.refreshInterval = assets.refreshInterval;

        // deviceData is set by the SlideData constructor, which has already run at this point.
        this.background = deviceData.background;
        this.supportBackground = displayData.isSupportBackground;

        this.duration = assets.getMiliDuration();
        this.javascript = javascript;
        this.javascriptMaxRetries = assets.javascriptMaxRetries;

        this.transparent = assets.transparent;
        this.disable3rdPartyCookies = assets.disable3rdPartyCookies;
        this.signatureRequired = assets.signatureRequired;
        this.assetId = assets._id;
        this.messagingRequired = assets.messagingRequired;

        this.twoFASecret = twoFASecret;
        this.vimeoVideoWeb = vimeoVideoWeb;

        // Scale comes from DisplayData, not from the asset.
        this.scale = displayData.scale;
    }

    @Override
    public String toString() {
        // Prints the secret only as "***" when it is set and as null otherwise, so the value
        // itself never appears in the text.
        return "WebSlideData{" +
                ", type='" + assets.type + '\'' +
                ", appType='" + appType + '\'' +
                ", webType='" + webType + '\'' +
                ", webLink='" + webLink + '\'' +
                ", embedLink='" + embedLink + '\'' +
                ", requestDesktopSite=" + requestDesktopSite +
                ", iRequireUserTouch='" + userTouchRequired + '\'' +
                ", newWebView=" + newWebView +
                ", refreshInterval=" + refreshInterval +
                ", javascriptRun='" + javascript + '\'' +
                ", javascriptMaxRetries=" + javascriptMaxRetries +
                ", disable3rdPartyCookies=" + disable3rdPartyCookies +
                ", signatureRequired=" + signatureRequired +
                ", messagingRequired=" + messagingRequired +
                ", secretTwoFADecrypt='" + (twoFASecret != null ? "***" : null) + '\'' +
                ", vimeoVideoWeb='" + vimeoVideoWeb + '\'' +
                '}';
    }

    @Override
    protected long getBaseDuration() {
        return duration;
    }

    public boolean isCanvas() {
        // The constant is on the left of equals, so a null appType gives false.
        return AppType.CANVAS.getName().equals(appType);
    }

    public boolean isGoogleSlides() {
        return AppType.GOOGLE_SLIDES.getName().equals(appType);
    }

    public boolean isScreenShare() {
        return AppType.SCREEN_SHARE.getName().equals(appType);
    }

    public boolean isTransparentBackground() {
        // Transparent when the asset asks for it or the device background is transparent; with a
        // null background only the asset flag counts.
        return this.transparent || (this.background != null && this.background.isTransparent());
    }

    public boolean isTwitch() {
        return AppType.TWITCH.getName().equals(appType);
    }

    public boolean isVimeo() {
        // Reads assets.webType directly and ignores case, so "VIMEO" and "Vimeo" both match.
        return "vimeo".equalsIgnoreCase(assets.webType);
    }
}
