package com.melrizo.player.vo;

import com.google.gson.annotations.SerializedName;

/**
 * One remote command of a commandExecution event, and the values its ack answers with.
 */
public class CommandExecution {
    public static final String TYPE_REFRESH_APP = "refreshApp";
    public static final String TYPE_GET_STORAGE = "getStorage";
    public static final String TYPE_RS232 = "rs232";
    public static final String TYPE_HDMI_CEC = "hdmiCec";

    public static final String HDMI_CEC_ON = "on";
    public static final String HDMI_CEC_OFF = "off";

    public static final String RESPONSE_OK = "OK";
    public static final String RESPONSE_ERROR = "ERROR";

    @SerializedName("commandType")
    public String commandType;
    /**
     * For RS232, the JSON text of a CommandExecutionRs232.
     */
    @SerializedName("value")
    public String value;
    @SerializedName("command")
    public String command;
}
