/*
 * Collects resource ids as mutable public static ints: literal color ids first, then ids copied
 * from the generated R class. The R-backed part mixes R.color entries with R.layout entries for
 * fragments, dialogs and list items. A field here may therefore be a layout to inflate rather than
 * a color to resolve, and callers must use the lookup that matches the resource type of the
 * referenced id.
 */
package AppResources;

public abstract class ColorIds {
  /**
   * The literal ids are fixed numbers in source and do not follow the generated R class if
   * resources are renumbered.
   */
  public static int color_7f0d0046 = 2131558470;
  public static int color_7f0d0047 = 2131558471;
  public static int color_7f0d0053 = 2131558483;
  public static int color_7f0d0055 = 2131558485;
  public static int color_7f0d0056 = 2131558486;
  public static int color_7f0d0057 = 2131558487;
  public static int color_7f0d0058 = 2131558488;
  public static int color_7f0d0059 = 2131558489;
  public static int color_7f0d005a = 2131558490;
  public static int color_7f0d005b = 2131558491;
  public static int color_7f0d005c = 2131558492;
  public static int color_7f0d005d = 2131558493;
  public static int color_7f0d0061 = 2131558497;
  public static int color_7f0d0064 = 2131558500;
  public static int color_7f0d0065 = 2131558501;
  public static int color_7f0d0077 = 2131558519;
  public static int color_7f0d007d = 2131558525;
  public static int color_7f0d007f = 2131558527;
  public static int color_7f0d0080 = 2131558528;
  public static int color_7f0d0081 = 2131558529;
  public static int color_7f0d0082 = 2131558530;
  public static int color_7f0d0083 = 2131558531;
  public static int color_7f0d0084 = 2131558532;
  public static int color_7f0d0085 = 2131558533;
  public static int color_7f0d0086 = 2131558534;
  public static int color_7f0d0087 = 2131558535;
  public static int color_7f0d001d = 2131558429;
  public static int color_7f0d0088 = 2131558536;
  public static int color_7f0d001e = 2131558430;
  public static int color_7f0d0089 = 2131558537;
  public static int color_7f0d001f = 2131558431;
  public static int color_7f0d008a = 2131558538;
  public static int color_7f0d0020 = 2131558432;
  public static int color_7f0d008c = 2131558540;
  public static int color_7f0d0021 = 2131558433;
  public static int color_7f0d008d = 2131558541;
  public static int color_7f0d0022 = 2131558434;
  public static int color_7f0d008e = 2131558542;
  public static int color_7f0d0024 = 2131558436;
  public static int color_7f0d008f = 2131558543;
  public static int color_7f0d0033 = 2131558451;
  public static int color_7f0d0034 = 2131558452;
  public static int color_7f0d0035 = 2131558453;
  public static int color_7f0d0036 = 2131558454;
  public static int color_7f0d0037 = 2131558455;
  public static int color_7f0d0038 = 2131558456;
  public static int color_7f0d0039 = 2131558457;
  public static int color_7f0d003a = 2131558458;
  public static int color_7f0d003b = 2131558459;
  public static int color_7f0d003c = 2131558460;
  public static int color_7f0d003d = 2131558461;
  public static int color_7f0d003e = 2131558462;
  public static int color_7f0d003f = 2131558463;
  public static int color_7f0d0040 = 2131558464;
  public static int color_7f0d0041 = 2131558465;
  public static int color_7f0d0042 = 2131558466;
  public static int color_7f0d0043 = 2131558467;
  public static int color_7f0d0044 = 2131558468;
  public static int color_7f0d0045 = 2131558469;
  /**
   * These three are layout ids, not colors: the split screen, kiosk session and web link fragment
   * layouts.
   */
  public static int split_screen = com.melrizo.player.R.layout.fragment_split_screen;
  public static int sessionFrame = com.melrizo.player.R.layout.fragment_kiosk_session;
  public static int webLinkFrame = com.melrizo.player.R.layout.fragment_kioks_web_link;
  /**
   * Color ids from R.color. The three device_status fields each reference their own color
   * resource.
   */
  public static int system_white = com.melrizo.player.R.color.system_white;
  public static int text_highlight = com.melrizo.player.R.color.text_highlight;
  public static int device_status_ok = com.melrizo.player.R.color.device_status_ok;
  public static int device_status_pending = com.melrizo.player.R.color.device_status_pending;
  public static int device_status_disconnected = com.melrizo.player.R.color.device_status_disconnected;
  /**
   * Holds the R.color id named on its right.
   */
  public static int b = com.melrizo.player.R.color.menu_header_background;
  /**
   * Dialog and list item layout ids. dialogConfig references the server URL dialog, dialogMode the
   * sound priority dialog and dialogSerial the rs232 dialog, so go by the referenced layout rather
   * than the field name.
   */
  public static int dialogMode = com.melrizo.player.R.layout.dialog_sound_priority;
  public static int dialogConfig = com.melrizo.player.R.layout.dialog_server_url;
  public static int dialogStorage = com.melrizo.player.R.layout.dialog_storage;
  public static int itemStorage = com.melrizo.player.R.layout.item_storage;
  public static int dialogSerial = com.melrizo.player.R.layout.dialog_rs232;
  public static int itemSerialLog = com.melrizo.player.R.layout.item_serial_log;
  /**
   * Despite its constant-style name, this is a reassignable field that holds the troubleshooting
   * dialog layout id.
   */
  public static int CONNECTIVITY = com.melrizo.player.R.layout.dialog_troubleshooting;
  public static int fragment_display = com.melrizo.player.R.layout.fragment_display;
}
