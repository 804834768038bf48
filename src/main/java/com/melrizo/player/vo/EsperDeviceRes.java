package com.melrizo.player.vo;

/**
 * Answer of the MDM metadata update. Its body is not read.
 */
public class EsperDeviceRes {
}
