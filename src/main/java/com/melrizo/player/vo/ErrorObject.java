package com.melrizo.player.vo;

import AppResources.DrawableIds;

/**
 * What the pairing screen shows when there is nothing to play: a text, an image (with an
 * optional portrait variant), or the "connected to the console" note whose subType picks the hint
 * line. An error body of the REST API reads into the same class: its message and its error code.
 */
public class ErrorObject {
    public static final int TEXT_TYPE = 0;
    public static final int IMAGE_TYPE = 1;
    public static final int ADMIN_CONNECTED_TYPE = 2;

    public final int type;
    public final int subType;
    public final String message;
    public final int drawable;
    public final int portraitDrawable;
    public int error;

    private ErrorObject(int type, int subType, String message, int drawable, int portraitDrawable) {
        this.type = type;
        this.subType = subType;
        this.message = message;
        this.drawable = drawable;
        this.portraitDrawable = portraitDrawable;
    }

    public static ErrorObject createTextType(String message) {
        return new ErrorObject(TEXT_TYPE, 0, message, 0, 0);
    }

    public static ErrorObject createImageType(int drawable, int portraitDrawable) {
        return new ErrorObject(IMAGE_TYPE, 0, null, drawable, portraitDrawable);
    }

    /**
     * The no-internet image; a tap on it opens the Wi-Fi settings.
     */
    public static ErrorObject createNetworkType() {
        return createImageType(DrawableIds.ic_no_internet, 0);
    }

    public static ErrorObject createAdminConnected(int subType) {
        return new ErrorObject(ADMIN_CONNECTED_TYPE, subType, null, 0, 0);
    }

    public boolean isImage() {
        return type == IMAGE_TYPE;
    }
}
