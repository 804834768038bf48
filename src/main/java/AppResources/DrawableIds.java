/*
 * Gathers drawable resource ids, plus two ids from the platform's android.R.color, as non-final
 * static ints set at class load. Several fields share one resource. The four LEFT and RIGHT fields
 * all hold ic_nav_side, the five MAIN fields all hold kiosk_nav_icon, and the one-letter fields
 * all hold ic_menu_item. Because the drawable is shared, changing the image for one name means
 * pointing that field at another resource, not editing the shared drawable.
 */
package AppResources;

public abstract class DrawableIds {
  public static int ic_no_internet = com.melrizo.player.R.drawable.ic_no_internet;
  /**
   * The literal ids are fixed numbers in source and do not follow the generated R class.
   */
  public static int drawable_7f08010a = 2131230986;
  public static int drawable_7f08010d = 2131230989;
  public static int drawable_7f080061 = 2131230817;
  public static int drawable_7f0800d8 = 2131230936;
  public static int drawable_7f0800d9 = 2131230937;
  public static int drawable_7f0800da = 2131230938;
  public static int drawable_7f0800dd = 2131230941;
  public static int drawable_7f0800df = 2131230943;
  public static int drawable_7f0800e5 = 2131230949;
  public static int drawable_7f0800e6 = 2131230950;
  public static int drawable_7f0800e7 = 2131230951;
  public static int drawable_7f0800e8 = 2131230952;
  public static int drawable_7f0800e9 = 2131230953;
  public static int drawable_7f0800ea = 2131230954;
  public static int drawable_7f0800eb = 2131230955;
  public static int drawable_7f0800ec = 2131230956;
  public static int drawable_7f0800ed = 2131230957;
  public static int drawable_7f0800ee = 2131230958;
  public static int drawable_7f0800ef = 2131230959;
  public static int drawable_7f0800f0 = 2131230960;
  public static int drawable_7f0800f1 = 2131230961;
  public static int drawable_7f0800f3 = 2131230963;
  public static int drawable_7f0800f4 = 2131230964;
  public static int drawable_7f0800f5 = 2131230965;
  public static int drawable_7f0800f6 = 2131230966;
  public static int drawable_7f0800f8 = 2131230968;
  public static int drawable_7f0800f9 = 2131230969;
  public static int drawable_7f0800fa = 2131230970;
  public static int device_default_360p = com.melrizo.player.R.drawable.device_default_360p;
  public static int default_online = com.melrizo.player.R.drawable.default_online;
  public static int PLAY_ICON = com.melrizo.player.R.drawable.ic_play;
  public static int PAUSE_ICON = com.melrizo.player.R.drawable.ic_pause;
  /**
   * Icon and solid, left and right, all resolve to one id, so code comparing these values cannot
   * tell them apart.
   */
  public static int LEFT_ICON = com.melrizo.player.R.drawable.ic_nav_side;
  public static int RIGHT_ICON = com.melrizo.player.R.drawable.ic_nav_side;
  public static int LEFT_SOLID = com.melrizo.player.R.drawable.ic_nav_side;
  public static int RIGHT_SOLID = com.melrizo.player.R.drawable.ic_nav_side;
  public static int MAIN_ICON = com.melrizo.player.R.drawable.kiosk_nav_icon;
  public static int MAIN_ICON_ALT = com.melrizo.player.R.drawable.kiosk_nav_icon;
  public static int MAIN_ROUND_ALT = com.melrizo.player.R.drawable.kiosk_nav_icon;
  public static int MAIN_SOLID = com.melrizo.player.R.drawable.kiosk_nav_icon;
  public static int MAIN_SOLID_ALT = com.melrizo.player.R.drawable.kiosk_nav_icon;
  /**
   * Both use the framework's transparent color, which is an android.R id rather than one from the
   * app's R class.
   */
  public static int NO_BACKGROUND = android.R.color.transparent;
  public static int imageBackground = android.R.color.transparent;
  public static int ic_touch_screen = com.melrizo.player.R.drawable.ic_touch_screen;
  public static int powerByPlaceholder = com.melrizo.player.R.drawable.power_by_placeholder;
  public static int error_text_image = com.melrizo.player.R.drawable.error_text_image;
  public static int error_text_image_top = com.melrizo.player.R.drawable.error_text_image_top;
  /**
   * Each of the eight one-letter fields holds the ic_menu_item drawable id.
   */
  public static int b = com.melrizo.player.R.drawable.ic_menu_item;
  public static int c = com.melrizo.player.R.drawable.ic_menu_item;
  public static int d = com.melrizo.player.R.drawable.ic_menu_item;
  public static int e = com.melrizo.player.R.drawable.ic_menu_item;
  public static int f = com.melrizo.player.R.drawable.ic_menu_item;
  public static int v = com.melrizo.player.R.drawable.ic_menu_item;
  public static int w = com.melrizo.player.R.drawable.ic_menu_item;
  public static int x = com.melrizo.player.R.drawable.ic_menu_item;
}
