package com.melrizo.player.vo;

/**
 * Corner of the watermark (1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right) and its
 * paddings in pixels.
 */
public class PowerByMelriZoPosType {
    public final int type;
    public final int paddingX;
    public final int paddingY;

    public PowerByMelriZoPosType(int type, int paddingX, int paddingY) {
        this.type = type;
        this.paddingX = paddingX;
        this.paddingY = paddingY;
    }
}
