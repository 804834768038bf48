package com.melrizo.player.vo;

import com.google.gson.annotations.SerializedName;

/**
 * One API server of the app config and its weight.
 */
public class ApiServer {
    @SerializedName("url")
    public String url;
    @SerializedName("factor")
    public int factor;
}
