/*
 * Holds a device auto-update rule as a mode code plus hour and minute settings. Static factories
 * build one preset per mode, and isOff tests for the off mode.
 */
package com.melrizo.player.vo;

/**
 * Device auto-update rule.
 */
public class AutoUpdate {
  public static final int EVERY_TYPE = 0;
  public static final int EVERYDAY_TYPE = 1;
  public static final int OFF_TYPE = 2;

  public static final int TYPE_DEFAULT = EVERY_TYPE;
  public static final int EVERY_HOUR_DEFAULT = 2;
  public static final int EVERYDAY_HOUR_DEFAULT = 3;
  public static final int EVERYDAY_MINUTE_DEFAULT = 0;

  public int type;
  public int everyHour;
  public int everydayHour;
  public int everydayMinute;

  /**
   * Sets the every mode with its default hour, but everydayHour stays at 0 rather than
   * EVERYDAY_HOUR_DEFAULT (3).
   */
  public AutoUpdate() {
    this.type = TYPE_DEFAULT;
    this.everyHour = EVERY_HOUR_DEFAULT;
  }

  public AutoUpdate(int type, int everyHour, int everydayHour, int everydayMinute) {
    this.type = type;
    this.everyHour = everyHour;
    this.everydayHour = everydayHour;
    this.everydayMinute = everydayMinute;
  }

  public static AutoUpdate autoUpdateDefault() {
    return new AutoUpdate();
  }

  public static AutoUpdate autoUpdateEvery() {
    // Only the fields of the chosen mode carry values and the others are zeroed; for example, the
    // every preset gives everyHour 2 and both everyday fields 0.
    return new AutoUpdate(EVERY_TYPE, EVERY_HOUR_DEFAULT, 0, 0);
  }

  public static AutoUpdate autoUpdateEveryDay() {
    return new AutoUpdate(EVERYDAY_TYPE, 0, EVERYDAY_HOUR_DEFAULT, EVERYDAY_MINUTE_DEFAULT);
  }

  public static AutoUpdate autoUpdateOff() {
    return new AutoUpdate(OFF_TYPE, 0, 0, 0);
  }

  public boolean isOff() {
    return this.type == OFF_TYPE;
  }

  @Override
  public String toString() {
    return "AutoUpdate{" +
        "type=" + type +
        ", everyHour=" + everyHour +
        ", everydayHour=" + everydayHour +
        ", everydayMinute=" + everydayMinute +
        '}';
  }
}
