/*
 * Copies the playback-control flags from the zone's device data into a plain holder, with fixed
 * left and right icons.
 */
package playback;

import AppResources.DrawableIds;

import com.melrizo.player.vo.DeviceData;
import com.melrizo.player.vo.DisplayData;

/**
 * The device's playback-control settings for one zone.
 */
public class NavConfig {
    public boolean enabled;
    public boolean showNav;
    public boolean keepVisible;
    public int timeoutSeconds;
    public boolean multiSkip;
    public int startIcon;
    public int endIcon;
    public String position;

    /**
     * Only the listed fields are set; multiSkip and position keep their defaults of false and
     * null. displayData and its deviceData must be non-null.
     */
    public static NavConfig from(DisplayData displayData) {
        DeviceData deviceData = displayData.deviceData;
        NavConfig config = new NavConfig();
        config.enabled = deviceData.playbackEnable;
        config.showNav = deviceData.playbackControlNavBar;
        config.keepVisible = deviceData.playbackAutoPlay;
        config.timeoutSeconds = deviceData.playbackTimeout;
        config.startIcon = DrawableIds.LEFT_ICON;
        config.endIcon = DrawableIds.RIGHT_ICON;
        return config;
    }
}
