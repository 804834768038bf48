package com.melrizo.player.vo;

import w3.c_2;

/**
 * Heartbeat reply. The key "UUID" fills the lower-case uuid field.
 */
public class HeartBeatRes {
    @c_2("UUID")
    public String uuid;
}
