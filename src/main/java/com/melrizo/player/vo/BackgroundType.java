package com.melrizo.player.vo;

/**
 * Device background kinds.
 */
public enum BackgroundType {
    DEFAULT("default"),
    COLOR("color"),
    IMAGE("image"),
    TRANSPARENT("transparent");

    private final String name;

    BackgroundType(String name) {
        this.name = name;
    }

    /**
     * The value as the server writes it.
     */
    public String getName() {
        return name;
    }
}
