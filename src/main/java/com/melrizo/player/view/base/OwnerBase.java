/*
 * Empty abstract class with no members, giving subclasses nothing extra.
 */
package com.melrizo.player.view.base;

public abstract class OwnerBase {
}
