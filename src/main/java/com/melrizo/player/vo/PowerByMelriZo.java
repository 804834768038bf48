/*
 * Positions an overlay image: getPosType turns optional position percentages into a corner code
 * and pixel paddings for an orientation, getWidth sizes the image, and getOpacity gives its alpha.
 */
package com.melrizo.player.vo;

import com.melrizo.player.util.DeviceUtils;

public class PowerByMelriZo {
    public String                   fileURL;
    public PowerByMelriZoPosition position;
    public Integer                  opacity;

    public PowerByMelriZoPosType getPosType(String orientation) {
        // Percentages used when position or one of its edges is missing.
        float v = 1.5f, offsetX = 1, offsetY = 1;
        // 1: top-left, 2: top-right, 3: bottom-left, otherwise 4
        int type = 4;
        if (position != null) {
            if (position.top != null) {
                v = position.top;
                if (position.left != null) {
                    type = 1;
                    offsetX = position.left;
                } else if (position.right != null) {
                    type = 2;
                    offsetX = position.right;
                }
            } else if (position.bottom != null) {
                v = position.bottom;
                if (position.left != null) {
                    type = 3;
                    offsetX = position.left;
                } else if (position.right != null) {
                    offsetX = position.right;
                }
            }
        }


        // In landscape with top 5 and left 2 on a 1920x1080 screen, paddingX = round(2*1920/100) =
        // 38 and paddingY = round(5*1080/100) = 54; portrait swaps which percentage goes with
        // which axis.
        int paddingX = getPaddingX(orientation, offsetX, v);
        int paddingY = getPaddingY(orientation, offsetX, v);
        return new PowerByMelriZoPosType(type, paddingX, paddingY);
    }

    private int getPaddingX(String orientation, float offsetX, float v) {
        return Math.round((DeviceUtils.isPortrait(orientation) ? v : offsetX) *
            DeviceUtils.getScreenWidth(orientation) / 100f);
    }

    public float getOpacity() {
        // Converts a 0–100 percentage to 0–1; null means 1.0.
        return (opacity != null ? opacity : 100f) / 100;
    }

    public int getPaddingY(String orientation, float offsetX, float v) {
        return Math.round(((DeviceUtils.isPortrait(orientation) ? offsetX : v) *
            DeviceUtils.getScreenHeight(orientation) /
            100f));
    }

    public int getWidth(String orientation) {
        // Defaults to 15% of the screen width.
        float percentWidth = 15;
        if(position != null && position.width != null){
            percentWidth = position.width;
        }
        return Math.round((percentWidth) * DeviceUtils.getScreenWidth(orientation) / 100f);
    }
}
