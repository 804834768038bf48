/*
 * Describes a serial connection setting, converts its text fields to numbers, and detects changes
 * by id and last-updated date.
 */
package com.melrizo.player.vo;

import com.melrizo.player.util.DeviceUtils;

/**
 * Device COM Connection.
 */
public class ComConnection {
  public String _id;
  public String lastUpdatedDate;
  public String path;
  public int baudRate;
  public int dataBits;
  public String parity;
  public String encoding;
  public String eol;
  public int stopBits;
  public boolean rtscts;
  public boolean xon;
  public boolean xoff;

  /**
   * Maps the four parity names to codes 1 to 4. Anything else, including null or "Odd", gives 0.
   */
  public int convertParity() {
    if ("odd".equals(parity)) {
      return 1;
    } else if ("even".equals(parity)) {
      return 2;
    } else if ("mark".equals(parity)) {
      return 3;
    } else if ("space".equals(parity)) {
      return 4;
    } else {
      return 0;
    }
  }

  /**
   * Parses path as an int, falling back to 0 when it is null or non-numeric; "3" gives 3 and "tty"
   * gives 0.
   */
  public int getPort() {
    try {
      return Integer.parseInt(path);
    } catch (Exception ignored) {
    }
    return 0;
  }

  public boolean isChange(ComConnection comConnection) {
    return DeviceUtils.notEquals(this._id, comConnection._id)
        || DeviceUtils.notEquals(this.lastUpdatedDate, comConnection.lastUpdatedDate);
  }
}
