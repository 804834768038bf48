package com.melrizo.player.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Extra feature data of a device.
 */
public class FeatureData implements Serializable {
    @SerializedName("contentTagRule")
    public ContentTagRule contentTagRule;
}
