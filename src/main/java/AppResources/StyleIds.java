/*
 * Holds two literal style resource ids as mutable static ints.
 */
package AppResources;

public abstract class StyleIds {
  public static int style_7f100002 = 2131755010;
  public static int style_7f100003 = 2131755011;
}
