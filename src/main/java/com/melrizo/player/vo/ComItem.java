package com.melrizo.player.vo;

import com.google.gson.annotations.SerializedName;

/**
 * One message to write to a serial port: the value, its encoding ("ascii" or "hex") and the line
 * ending to append.
 */
public class ComItem {
    @SerializedName("value")
    public String value;
    @SerializedName("encoding")
    public String encoding;
    @SerializedName("eol")
    public String eol;
}
