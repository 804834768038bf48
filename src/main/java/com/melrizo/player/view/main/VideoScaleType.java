package com.melrizo.player.view.main;

/**
 * How VideoView fits a video: keep the ratio inside the view (FIT), fill it (FILL), crop to fill
 * (ZOOM), or never enlarge (INSIDE).
 */
public enum VideoScaleType {
    FIT,
    FILL,
    ZOOM,
    INSIDE
}
