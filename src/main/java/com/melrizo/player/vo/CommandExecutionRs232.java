package com.melrizo.player.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An RS232 command: the port settings and the items to write.
 */
public class CommandExecutionRs232 {
    @SerializedName("externalCom")
    public ComConnection externalCom;
    @SerializedName("data")
    public List<ComItem> data;
}
