package AppResources;

/**
 * Array resource ids.
 */
public abstract class ArrayIds {
  public static int passwords = com.melrizo.player.R.array.passwords;
}
