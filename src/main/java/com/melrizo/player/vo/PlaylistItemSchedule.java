package com.melrizo.player.vo;

import java.io.Serializable;

/**
 * Schedule attached to a playlist item. Kept as received.
 */
public class PlaylistItemSchedule implements Serializable {
}
