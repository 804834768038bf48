package com.melrizo.player.vo;

/**
 * Playlist background audio sources: an uploaded MP3 or a stream URL.
 */
public enum BackgroundAudioType {
    MP3("mp3"),
    URL("url");

    private final String name;

    BackgroundAudioType(String name) {
        this.name = name;
    }

    /**
     * The value as the server writes it.
     */
    public String getName() {
        return name;
    }
}
