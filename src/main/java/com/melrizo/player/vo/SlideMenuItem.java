package com.melrizo.player.vo;

/**
 * One row of the settings menu, identified by its view id.
 */
public class SlideMenuItem {
    private final int itemId;

    public SlideMenuItem(int itemId) {
        this.itemId = itemId;
    }

    public int getItemId() {
        return itemId;
    }
}
