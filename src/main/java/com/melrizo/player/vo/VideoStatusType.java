package com.melrizo.player.vo;

/**
 * Server-side state of an uploaded video.
 */
public enum VideoStatusType {
    converting("converting");

    private final String name;

    VideoStatusType(String name) {
        this.name = name;
    }

    /**
     * The value as the server writes it.
     */
    public String getName() {
        return name;
    }
}
