/*
 * Empty abstract class with no members; it adds nothing to subclasses.
 */
package com.melrizo.player.view.base;

public abstract class ContentBase {
}
