package com.melrizo.player.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Start and end dates of a schedule item, as ISO text.
 */
public class Range implements Serializable {
    @SerializedName("startDate")
    public String startDate;
    @SerializedName("endDate")
    public String endDate;
}
