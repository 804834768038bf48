/*
 * Per-schedule device settings: volume, mute, brightness, a list of command strings and power,
 * each paired with an enable flag; volume and brightness default to 100.
 */
package com.melrizo.player.vo;

import java.io.Serializable;
import java.util.List;

public class ScheduleFeature implements Serializable {

    public boolean isEnableVolume;
    public int volume = 100;
    public boolean isMute;
    public boolean isEnableMute;

    public boolean isEnableBrightness;
    public int brightness = 100;

    public List<String> comCommands;
    public boolean isEnableComCommands;

    public String power;
    public boolean isEnablePowerOff;
    public boolean powerOff;
}
