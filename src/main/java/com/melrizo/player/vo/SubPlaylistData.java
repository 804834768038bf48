package com.melrizo.player.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Sub-playlist rotation: rotateXItems slides per turn, each at most maxDurationPerItem seconds.
 */
public class SubPlaylistData implements Serializable {
    @SerializedName("maxDurationPerItem")
    public int maxDurationPerItem;
    @SerializedName("rotateXItems")
    public int rotateXItems;
}
