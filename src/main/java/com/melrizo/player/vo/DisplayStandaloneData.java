package com.melrizo.player.vo;

/**
 * Player data of the standalone mode, which plays files from a storage card.
 */
public class DisplayStandaloneData extends PlayerData {
}
