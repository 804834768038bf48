/*
 * Chooses random placements for the kiosk touch icon, either as a pixel point that keeps the icon
 * on screen or as one of four corner names. Both forms draw from one shared static Random.
 */
package com.melrizo.player.vo;

import android.graphics.Point;

import java.util.Random;

public class KioskTouchLocation {

    public static final Random random = new Random();
    public static final String BOTTOM_LEFT = "bottomLeft";
    public static final String BOTTOM_RIGHT = "bottomRight";
    public static final String TOP_RIGHT = "topRight";
    public static final String TOP_LEFT = "topLeft";
    public static final String RANDOM = "random";

    /**
     * x falls in [0, screenWidth - iconSize) and y the same way; for example, a width of 1920 with
     * a 100-pixel icon gives x from 0 to 1819. When the icon is at least as large as the screen,
     * that axis is 0, because nextInt needs a positive bound.
     */
    public static Point getRandom(int iconSize, int screenWidth, int screenHeight) {
        int screenWidthWithoutIcon = screenWidth - iconSize;
        int screenHeightWithoutIcon = screenHeight - iconSize;
        int posX = screenWidthWithoutIcon > 0 ? random.nextInt(screenWidthWithoutIcon) : 0;
        int posY = screenHeightWithoutIcon > 0 ? random.nextInt(screenHeightWithoutIcon) : 0;
        return new Point(posX, posY);
    }

    /**
     * Each corner comes back with equal odds of one in four. The RANDOM constant is never returned
     * by this method.
     */
    public static String getRandom() {
        int num = random.nextInt(4);
        if (num == 1) {
            return TOP_RIGHT;
        } else if (num == 2) {
            return BOTTOM_LEFT;
        } else if (num == 3) {
            return BOTTOM_RIGHT;
        } else { // num = 0
            return TOP_LEFT;
        }
    }
}
