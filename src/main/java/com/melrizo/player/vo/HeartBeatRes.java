/*
 * Gson model that reads the "UUID" key of a heartbeat response into uuid.
 */
package com.melrizo.player.vo;

import com.google.gson.annotations.SerializedName;

public class HeartBeatRes {
    @SerializedName("UUID")
    public String uuid;
}
