package com.melrizo.player.view.main;

/**
 * Screen rotations the player can apply; value is the stored setting.
 */
public enum Rotation {
    LANDSCAPE("0"),
    ROTATION_90("90"),
    ROTATION_180("180"),
    ROTATION_270("270");

    public final String value;

    Rotation(String value) {
        this.value = value;
    }
}
