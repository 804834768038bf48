package AppResources;

/**
 * Boolean resource ids. The name holds the value in hex: 0x7f060021 = 2131099681. All entries
 * share type byte 0x06.
 */
public abstract class BoolIds {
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
}
