package com.melrizo.player.vo;

/**
 * How images, documents and videos are fitted to their zone.
 */
public enum ScaleImageType {
    Fit("fit"),
    Stretch("stretch"),
    Zoom("zoom"),
    None("none");

    private final String name;

    ScaleImageType(String name) {
        this.name = name;
    }

    /**
     * The value as the server writes it.
     */
    public String getName() {
        return name;
    }
}
