package com.melrizo.player.vo;

/**
 * Serial port settings of a device's external or sensor port.
 */
public class ComData extends ComConnection {
}
