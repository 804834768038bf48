package com.melrizo.player.vo;

/**
 * The next play-every item and the time in ms until it is due; negative when overdue.
 */
public class PlayEveryWithSingleItem {
    public final PlayEveryItem item;
    public final long distance;

    public PlayEveryWithSingleItem(PlayEveryItem item, long distance) {
        this.item = item;
        this.distance = distance;
    }
}
