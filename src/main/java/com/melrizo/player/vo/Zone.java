/*
 * Describes one rectangular zone of a split screen, positioned as fractions of its parent, and
 * adapts it to the Resource contract. SplitScreenAsset.updateZoneProperties fills its audio,
 * background music, primary-zone and parent size fields before use.
 */
package com.melrizo.player.vo;

import com.melrizo.player.util.DeviceUtils;

import com.google.gson.annotations.SerializedName;

public class Zone extends Resource {
	public static final String ZONE_ID = "id";
	public static final String ZONE_NAME = "name";
    public static final String ZONE_WIDTH = "width";
    public static final String ZONE_HEIGHT = "height";
    public static final String ZONE_TOP = "top";
    public static final String ZONE_LEFT = "left";

	@SerializedName(ZONE_ID) public String id;
	@SerializedName(ZONE_NAME) public String name;
	@SerializedName(ZONE_TOP) public float top; // fraction of the parent size
	@SerializedName(ZONE_LEFT) public float left; // fraction of the parent size
	@SerializedName(ZONE_WIDTH) public float width; // fraction of the parent size
	@SerializedName(ZONE_HEIGHT) public float height; // fraction of the parent size
	public boolean primaryZone;
	public boolean usePrimaryZoneTiming;
    public boolean isSupportAudio;
	public boolean isPrimaryZone;
    public boolean mSupportBackgroundMusic;
    public Size parentSize;
	public DeviceData deviceData;

	public float getBottom() {
		return top + height;
	}

	public float getRight() {
		return left + width;
	}
	@Override
	protected DeviceData getDeviceData() {
		return deviceData;
	}

	@Override
	protected boolean getSupportAudio() {
		return isSupportAudio;
	}

	@Override
	protected DisplayData getDisplayData() {
		DisplayData displayData = super.getDisplayData();
		// A display data object is created when the parent supplies none, so the primary-zone
		// flags can always be set; either primary flag marks the zone as primary.
		if (displayData == null) {
			displayData = createDisplayData();
		}
		displayData.usePrimaryZoneTiming = usePrimaryZoneTiming;
		displayData.isPrimaryZone = primaryZone || isPrimaryZone;
        return displayData;
	}

	@Override
	protected boolean isSupportBackgroundMusic() {
		return mSupportBackgroundMusic;
	}

	@Override
	protected Size getSize() {
        // Scales the fractions by the parent size, so a 1920 by 1080 parent with width 0.5 and
        // height 0.25 gives 960 by 270; without a parent size the result is null.
        if (parentSize != null) {
            return new Size(parentSize.width * width, parentSize.height * height);
        } else {
            return null;
        }
    }

    @Override
	protected Size getPercentSize() {
		// Converts fraction to percent, so 0.5 becomes 50.
		return new Size(width * 100, height * 100);
	}

	@Override
	protected int getViewWidth() {
		// Uses the device screen rather than parentSize, and truncates toward zero.
		return (int) (DeviceUtils.getScreenWidth() * width);
	}

	@Override
	protected int getViewHeight() {
		return (int) (DeviceUtils.getScreenHeight() * height);
	}

	@Override
	protected SplitScreenAsset getSplitScreenAsset() {
        SplitScreenAsset splitScreenAsset = super.getSplitScreenAsset();
        // A zone without background music sets the returned asset's music zone to none.
        if (splitScreenAsset != null && !mSupportBackgroundMusic) {
            splitScreenAsset.backGroundMusicZone = SplitScreenAsset.NO_BACKGROUND_MUSIC;
        }
		return splitScreenAsset;
	}

	public boolean isDiffPosition(Zone zone) {
        // Uses exact float comparison, so any change at all counts as a move.
        return top != zone.top ||
                left != zone.left ||
                width != zone.width ||
                height != zone.height;
    }
}
