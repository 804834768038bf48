/*
 * Declares an empty abstract class with no members or behaviour.
 */
package com.melrizo.player.util;

public abstract class ReservedUtil {
}
