package com.melrizo.player.vo;

import java.io.Serializable;

/**
 * Width and height in pixels, or in percent where the field says so.
 */
public class Size implements Serializable {
    public float width;
    public float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
