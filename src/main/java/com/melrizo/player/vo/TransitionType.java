package com.melrizo.player.vo;

/**
 * Slide transitions; DeviceUtils.getTransition matches them ignoring case.
 */
public enum TransitionType {
    Fade("fade"),
    SlideFromLeft("slideFromLeft"),
    SlideFromRight("slideFromRight"),
    RotateIn("rotateIn"),
    Flip("flip"),
    Gallery("gallery"),
    None("none");

    private final String name;

    TransitionType(String name) {
        this.name = name;
    }

    /**
     * The value as the server writes it.
     */
    public String getName() {
        return name;
    }
}
