/*
 * Puts boolean resource ids from R.bool together with fixed literal ids. The R-backed fields are
 * booleans, not dimensions, and must be read with a boolean lookup. All fields are mutable statics
 * set when the class is initialized.
 */
package AppResources;

public abstract class DimenIds {
  public static int auto_pair_enabled = com.melrizo.player.R.bool.auto_pair_enabled;
  public static int encrypted_flash_config = com.melrizo.player.R.bool.encrypted_flash_config;
  public static int leanBack = com.melrizo.player.R.bool.leanBack;
  /**
   * The literal ids are fixed in source and are not regenerated with the R class.
   */
  public static int dimen_7f050003 = 2131034115;
  public static int dimen_7f050004 = 2131034116;
  public static int dimen_7f050005 = 2131034117;
  public static int dimen_7f050006 = 2131034118;
  public static int dimen_7f050007 = 2131034119;
  public static int dimen_7f050008 = 2131034120;
  public static int dimen_7f05000c = 2131034124;
  public static int dimen_7f05000d = 2131034125;
  public static int dimen_7f05000e = 2131034126;
  public static int dimen_7f05000f = 2131034127;
  public static int dimen_7f050010 = 2131034128;
  public static int dimen_7f050012 = 2131034130;
  public static int dimen_7f050013 = 2131034131;
  public static int dimen_7f050014 = 2131034132;
  public static int dimen_7f050015 = 2131034133;
  public static int dimen_7f050016 = 2131034134;
  public static int dimen_7f050017 = 2131034135;
  public static int dimen_7f050018 = 2131034136;
  public static int dimen_7f050019 = 2131034137;
  public static int dimen_7f05001a = 2131034138;
  public static int AericastBuild = com.melrizo.player.R.bool.AericastBuild;
  /**
   * References R.bool.is_tablet, a different resource from R.bool.isTablet, which TABLET below
   * uses.
   */
  public static int is_tablet = com.melrizo.player.R.bool.is_tablet;
  public static int pre_nougat = com.melrizo.player.R.bool.pre_nougat;
  public static int legacy_tv = com.melrizo.player.R.bool.legacy_tv;
  public static int skip_overlay_check = com.melrizo.player.R.bool.skip_overlay_check;
  /**
   * Holds the same id as BoolIds.isTablet.
   */
  public static int TABLET = com.melrizo.player.R.bool.isTablet;
  /**
   * This is a resource id, not a build flag. Getting the boolean value still requires a resource
   * lookup.
   */
  public static int DEBUG = com.melrizo.player.R.bool.troubleshooting_debug;
}
