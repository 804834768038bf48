/*
 * Holds boolean resource ids as public static int fields for resource lookups elsewhere. Fixed
 * integer literals sit beside ids copied from the app's generated R.bool class. The fields are not
 * final. They are therefore not compile-time constants, cannot be used as switch case labels, and
 * can be reassigned at run time, with every later reader seeing the new value.
 */
package AppResources;

public abstract class BoolIds {
  /**
   * The literal ids are plain numbers fixed in source. Unlike the R-backed fields below, they do
   * not change when the generated R class is rebuilt.
   */
  public static int bool_7f060021 = 2131099681;
  public static int bool_7f060036 = 2131099702;
  public static int bool_7f06003b = 2131099707;
  public static int bool_7f060065 = 2131099749;
  public static int bool_7f060099 = 2131099801;
  public static int bool_7f06009a = 2131099802;
  public static int bool_7f06009b = 2131099803;
  public static int bool_7f06009c = 2131099804;
  public static int bool_7f06009d = 2131099805;
  public static int bool_7f06009e = 2131099806;
  public static int bool_7f06009f = 2131099807;
  public static int bool_7f0600a0 = 2131099808;
  public static int bool_7f0600a1 = 2131099809;
  public static int bool_7f0600b1 = 2131099825;
  /**
   * From here on, each field copies its id from R.bool when the class is initialized, so it
   * follows whatever id the build assigns to that resource.
   */
  public static int support_power_mode = com.melrizo.player.R.bool.support_power_mode;
  public static int tabletMode = com.melrizo.player.R.bool.tabletMode;
  public static int kiosk_display_screen_only = com.melrizo.player.R.bool.kiosk_display_screen_only;
  public static int default_offline_indicator = com.melrizo.player.R.bool.default_offline_indicator;
  public static int default_access_code = com.melrizo.player.R.bool.default_access_code;
  public static int default_keep_on_top = com.melrizo.player.R.bool.default_keep_on_top;
  public static int VLC_download_supported = com.melrizo.player.R.bool.VLC_download_supported;
  public static int countdown_startup = com.melrizo.player.R.bool.countdown_startup;
  public static int toggle_device_not_configured = com.melrizo.player.R.bool.toggle_device_not_configured;
  public static int show_countdown_dialog = com.melrizo.player.R.bool.show_countdown_dialog;
  public static int device_find_no_image = com.melrizo.player.R.bool.device_find_no_image;
  public static int impaired = com.melrizo.player.R.bool.impaired;
  public static int clear_cache = com.melrizo.player.R.bool.clear_cache;
  /**
   * Holds the same id as DimenIds.TABLET, which also reads R.bool.isTablet.
   */
  public static int isTablet = com.melrizo.player.R.bool.isTablet;
  public static int showSubtitle = com.melrizo.player.R.bool.showSubtitle;
  public static int trim_error_message_when_connected = com.melrizo.player.R.bool.trim_error_message_when_connected;
  public static int config_provisioning_enabled = com.melrizo.player.R.bool.config_provisioning_enabled;
  public static int config_auto_provision_enabled = com.melrizo.player.R.bool.config_auto_provision_enabled;
  public static int config_image_error_enabled = com.melrizo.player.R.bool.config_image_error_enabled;
  public static int config_error_message_text_only_enabled = com.melrizo.player.R.bool.config_error_message_text_only_enabled;
  public static int config_server_domain_enabled = com.melrizo.player.R.bool.config_server_domain_enabled;
  public static int config_esper_enabled = com.melrizo.player.R.bool.config_esper_enabled;
  public static int config_auto_pairing_url_enabled = com.melrizo.player.R.bool.config_auto_pairing_url_enabled;
  public static int config_persistent_uuid_enabled = com.melrizo.player.R.bool.config_persistent_uuid_enabled;
  /**
   * The one-letter fields hold the menu-related R.bool ids named on their right, so find them by
   * the resource they reference.
   */
  public static int a = com.melrizo.player.R.bool.menu_hide_video_settings;
  public static int d = com.melrizo.player.R.bool.menu_device_options;
  public static int f = com.melrizo.player.R.bool.menu_web_engine_row;
  public static int m = com.melrizo.player.R.bool.menu_crash_app_row;
  public static int p = com.melrizo.player.R.bool.menu_proof_of_play_row;
  public static int s = com.melrizo.player.R.bool.menu_kiosk_mode;
}
