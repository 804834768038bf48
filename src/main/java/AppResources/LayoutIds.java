package AppResources;

/**
 * Android resource ids. Each name ends in the id in hex: 0x7f030000 = 2130903040. The values must
 * match the generated resources and change when they are regenerated.
 */
public abstract class LayoutIds {
  public static int layout_7f030000 = 2130903040;
  public static int layout_7f030001 = 2130903041;
  public static int layout_7f030002 = 2130903042;
  public static int layout_7f030004 = 2130903044;
}
