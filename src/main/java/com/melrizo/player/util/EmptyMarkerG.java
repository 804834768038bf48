/*
 * Abstract class with no members, fields, methods or behaviour.
 */
package com.melrizo.player.util;

public abstract class EmptyMarkerG {
}
