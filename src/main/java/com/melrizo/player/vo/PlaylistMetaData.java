package com.melrizo.player.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Settings of one nested playlist, found by uid in the parent playlist's options.
 */
public class PlaylistMetaData implements Serializable {
    @SerializedName("uid")
    public String uid;
    @SerializedName("subPlaylistControl")
    public boolean subPlaylistControl;
    @SerializedName("subPlaylistData")
    public SubPlaylistData subPlaylistData;
    @SerializedName("schedule")
    public PlaylistItemSchedule schedule;
}
