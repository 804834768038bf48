/*
 * Holds a single time zone identifier string.
 */
package com.melrizo.player.vo;

public class Timezone {
	public String timeZoneId;
}
