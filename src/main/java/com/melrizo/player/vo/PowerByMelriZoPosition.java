package com.melrizo.player.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Watermark edges and width in percent of the screen. Unset edges stay null.
 */
public class PowerByMelriZoPosition {
    @SerializedName("top")
    public Float top;
    @SerializedName("bottom")
    public Float bottom;
    @SerializedName("left")
    public Float left;
    @SerializedName("right")
    public Float right;
    @SerializedName("width")
    public Float width;
}
