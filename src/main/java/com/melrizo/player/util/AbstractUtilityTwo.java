/*
 * Declares an empty abstract class with no members.
 */
package com.melrizo.player.util;

public abstract class AbstractUtilityTwo {
}
