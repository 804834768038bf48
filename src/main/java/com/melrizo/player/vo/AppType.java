package com.melrizo.player.vo;

/**
 * App types of web and file assets, named as the server names them.
 */
public enum AppType {
    WEBSITE("website"),
    CANVAS("canvas"),
    GOOGLE_SLIDES("googleSlides"),
    SCREEN_SHARE("screenShare"),
    SCREEN_CAPTURE("screenCapture"),
    ZOOM_MEETING("zoomMeeting"),
    TWITCH("twitch"),
    LOCAL_DRIVE("localDrive"),
    VIDEO_STREAMING("videoStreaming"),
    RTSP_STREAM("rtspStream");

    private final String name;

    AppType(String name) {
        this.name = name;
    }

    /**
     * The value as the server writes it.
     */
    public String getName() {
        return name;
    }
}
