package com.melrizo.player.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Content tag rule of a device. Only its date is compared to detect a change.
 */
public class ContentTagRule implements Serializable {
    @SerializedName("lastUpdatedDate")
    public String lastUpdatedDate;
}
