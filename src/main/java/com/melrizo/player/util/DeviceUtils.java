/*
 * Stateless static helpers for a player app on Android. They cover launching, restarting and
 * fronting MainActivity; screen size and orientation under a configured rotation; WebView user
 * agents and provider lookup; and parsing colors, versions, durations and time-zone offsets. They
 * also resolve polling, heartbeat and WebSocket settings from a Device and an AppConfig, where the
 * device, when present, takes precedence over the config. Nothing is cached, so every call reads
 * system services or display metrics afresh.
 */
package com.melrizo.player.util;

import transition.FadeTransition;
import transition.FlipTransition;
import transition.GalleryTransition;
import transition.NoTransition;
import transition.RotateInTransition;
import transition.SlideFromLeftTransition;
import transition.SlideFromRightTransition;
import transition.Transition;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melrizo.player.App;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.view.main.Rotation;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.BrowserInfo;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.Size;
import com.melrizo.player.vo.StorageStat;
import com.melrizo.player.vo.TransitionType;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.TimeZone;

public abstract class DeviceUtils {

  public static boolean notEquals(String s1, String s2) {
    // A null s1 counts as equal to a null or empty s2, so notEquals(null, "") is false, while
    // notEquals("", null) is true because "".equals(null) fails.
    return (s1 == null && !TextUtils.isEmpty(s2)) || (s1 != null && !s1.equals(s2));
  }

  public static boolean isValidUrl(String url) {
    try {
      // Only the URL syntax and a known protocol are checked; no connection is made, so
      // "example.com" without a scheme returns false.
      new URL(url);
      return true;
    } catch (MalformedURLException e) {
      return false;
    }
  }

  public static boolean isVideoSizeSupported(int width, int height) {
    // The scan covers every codec and type, including audio codecs whose video capabilities are
    // null. It stops at the first one that accepts the size.
    MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
    for (MediaCodecInfo codecInfo : codecList.getCodecInfos()) {
      for (String type : codecInfo.getSupportedTypes()) {

        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(type);
        MediaCodecInfo.VideoCapabilities videoCap = capabilities.getVideoCapabilities();

        boolean isSupported = videoCap != null && videoCap.isSizeSupported(width, height);
        if (isSupported) return true;
      }
    }
    return false;
  }

  public static void keepAppOnTop(Context context) {
    if (context == null) return;

    Logger.log("Utils::keepOnTop");
    Intent intent = new Intent(context, MainActivity.class);
    // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one, and
    // the action string lets the activity tell this request apart.
    intent.addFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    intent.setAction("KEEP_ON_TOP");
    context.startActivity(intent);
  }

  public static void launchApp(Context context, int delayTime) {
    Logger.log("Utils::launchApp delay: " + delayTime);
    // launch the app
    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // The delay extra is added only for positive values, so a zero or negative delay launches with
    // no extra at all.
    if (delayTime > 0) launchIntent.putExtra("DELAY_TIME_KEY", delayTime);
    context.startActivity(launchIntent);
  }

  public static Integer parseColorString(String value) {
    try {
      // first try to parse as Hex color
      return Color.parseColor(value);
    } catch (Exception ignored) {
    }
    try {
      // then try to parse as color(r, g, b [, a]) format
      int from = value.indexOf('(');
      int to = value.indexOf(')');
      String[] split = value.substring(from + 1, to).split(",");
      int count = split.length;
      if (count >= 3) {
        int r = Integer.parseInt(split[0].trim());
        int g = Integer.parseInt(split[1].trim());
        int b = Integer.parseInt(split[2].trim());
        // An alpha part is read as a 0–1 fraction and scaled, so "rgba(255, 0, 0, 0.5)" gives
        // alpha 127 because 127.5 is truncated. With three parts the color is opaque.
        int alpha = count == 4 ? (int) (Float.parseFloat(split[3].trim()) * 255f) : 255;
        if (Build.VERSION.SDK_INT >= 26) {
          return Color.argb(alpha, r, g, b);
        } else {
          // Below API 26 the alpha part is dropped and an opaque color is returned.
          return Color.rgb(r, g, b);
        }
      }
    } catch (Exception ignore) {
    }
    // Reached when fewer than three parts are found or any number fails to parse, so callers must
    // handle null.
    return null;
  }

  public static void restartApp(Context context) {
    Logger.log("Utils::restartApp");
    final App instance = App.getInstance();
    final Intent intent =
        instance.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    if (intent != null) {
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      // The launch intent fires one second later through the alarm, which outlives the process
      // killed just below and starts the app again.
      alarmManager.set(
          AlarmManager.RTC,
          System.currentTimeMillis() + 1000,
          DeviceUtils.createRestartIntent(context, intent));
      if (context instanceof Activity) ((Activity) context).finish();
      Process.killProcess(Process.myPid());
    }

    // When no launch intent exists, nothing is scheduled or killed, and only the MainActivity
    // callback runs.
    if (context instanceof MainActivity) ((MainActivity) context).onRestartApp();
  }

  public static void toggleUserAgent(WebView web, boolean desktop) {
    WebSettings webSettings = web.getSettings();
    String ua = webSettings.getUserAgentString();
    String new_ua;
    if (desktop) {
      // Reversing the tokens removes "Mobile" and "Android" from the string while keeping it
      // reversible. The opposite call restores them, so calling with the same flag twice has no
      // further effect.
      new_ua = ua.replace("Mobile", "eliboM").replace("Android", "diordnA");
    } else {
      new_ua = ua.replace("eliboM", "Mobile").replace("diordnA", "Android");
    }
    webSettings.setUserAgentString(new_ua);
  }

  /**
   * True for the 90 and 270 degree rotations.
   */
  public static boolean isRotated(String rotation) {
    return Rotation.ROTATION_90.value.equals(rotation) || Rotation.ROTATION_270.value.equals(rotation);
  }

  public static void setDesktopUserAgent(WebView web) {
    final WebSettings webSettings = web.getSettings();
    webSettings.setUserAgentString(
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/96.0.4664.93 Safari/537.36");
  }

  public static void goHome(Context context) {
    if (context == null) return;

    Logger.log("Utils::startMainActivity");
    Intent intent = new Intent(context, MainActivity.class);
    // CLEAR_TASK with NEW_TASK wipes the current task, so MainActivity starts as the only
    // activity.
    intent.addFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    context.startActivity(intent);
  }

  public static boolean isLocalFile(String path) {
    // An absolute path or a file: URI counts as local, and null is not local.
    return path != null && (path.startsWith("/") || path.startsWith("file:"));
  }

  public static String formatDuration(long duration) {
    // Input is milliseconds with the fraction of a second dropped, so 3725000 gives 3725 s, then 1
    // h, then 125 s left, 2 min and 5 s, which formats as "01:02:05". Hours are not wrapped at 24.
    long timeInSeconds = duration / 1000;
    int hours = (int) (timeInSeconds / 3600);
    long remainder = timeInSeconds - hours * 3600;
    int minutes = (int) (remainder / 60);
    remainder = remainder - minutes * 60;
    int seconds = (int) remainder;
    return String.format("%02d:%02d:%02d", hours, minutes, seconds);
  }

  public static void acquireWakeLock(Context context) {
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    PowerManager.WakeLock wakeLock =
        powerManager.newWakeLock(
            PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP,
            "com.melrizo.player::WakelockTag");
    // The one-second timeout releases the lock automatically, so the lock only wakes and brightens
    // the screen and does not hold it on.
    wakeLock.acquire(1000);
  }

  public static void exemptHiddenApis() {
    try {
      // Class.getDeclaredMethod is itself looked up reflectively, so the later lookups on
      // VMRuntime are made through a system method rather than from app code.
      Method forName =
          Class.class.getDeclaredMethod("forName", new Class[] {String.class});
      Method getDeclaredMethod =
          Class.class.getDeclaredMethod(
              "getDeclaredMethod", new Class[] {String.class, Class[].class});

      Class<?> vmRuntimeClass =
          (Class<?>) forName.invoke(null, new Object[] {"dalvik.system.VMRuntime"});
      Method getRuntime =
          (Method) getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", new Class[] {});
      Method setHiddenApiExemptions =
          (Method)
              getDeclaredMethod.invoke(
                  vmRuntimeClass, "setHiddenApiExemptions", new Class[] {String[].class});
      Object vmRuntime = getRuntime.invoke(null);
      // The "L" prefix matches every class descriptor, so the exemption covers all hidden members.
      // Any failure in the chain is swallowed and leaves the runtime unchanged.
      setHiddenApiExemptions.invoke(
          vmRuntime, new Object[] {new String[] {"L"}}); // <== exempt all
    } catch (Exception e) {
    }
  }

  public static int compareVersions(String a, String b) {
    String[] aParts = a.split("\\.");
    String[] bParts = b.split("\\.");
    // Parts are compared numerically, so "1.10" beats "1.9", and missing trailing parts count as
    // zero, so "1.2" equals "1.2.0". A non-numeric part throws NumberFormatException.
    for (int i = 0; i < aParts.length || i < bParts.length; i++) {
      if (i < aParts.length && i < bParts.length) {
        if (Integer.parseInt(aParts[i]) < Integer.parseInt(bParts[i])) return -1;
        if (Integer.parseInt(aParts[i]) > Integer.parseInt(bParts[i])) return 1;
      } else if (i < aParts.length) {
        if (Integer.parseInt(aParts[i]) != 0) return 1;
      } else if (i < bParts.length) {
        if (Integer.parseInt(bParts[i]) != 0) return -1;
      }
    }
    return 0;
  }

  public static String randomLetters() {
    String alphabet = "abcdefghijklmnopqrstuvwxyz";
    char[] charArray = alphabet.toCharArray();
    StringBuilder sb = new StringBuilder();
    Random rand = new Random();
    int letterCount = 12;
    // Produces 12 lowercase letters drawn with java.util.Random, so the results are not suitable
    // where unpredictability matters.
    for (int i = 0; i < letterCount; i++)
      sb.append(charArray[rand.nextInt(charArray.length)]);
    return sb.toString();
  }

  public static BrowserInfo getWebViewInfo(Context context) {
    BrowserInfo info;
    // Known provider packages are tried in a fixed order. On API 26 and later, the current WebView
    // provider is the last resort, and null is returned when none is found.
    info = getBrowserInfo(context, "com.google.android.webview");
    if (info == null)
      info = getBrowserInfo(context, "com.android.webview");
    if (info == null)
      info = getBrowserInfo(context, "com.amazon.webview");
    if (info == null && Build.VERSION.SDK_INT >= 26) {
      PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
      if (webViewPackage != null) info = new BrowserInfo(webViewPackage.packageName, webViewPackage.versionName);
    }
    return info;
  }

  private static BrowserInfo getBrowserInfo(Context context, String pkg) {
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
      return new BrowserInfo(packageInfo.packageName, packageInfo.versionName);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  public static int applyAlpha(int color, float factor) {
    // Only alpha is scaled. For example, alpha 200 with factor 0.5 becomes 100, while the RGB
    // channels are kept.
    int a = Math.round(Color.alpha(color) * factor);
    int r = Color.red(color);
    int g = Color.green(color);
    int b = Color.blue(color);
    return Color.argb(a, r, g, b);
  }

  public static int clampEnsurePollingInterval(AppConfig config) {
    int sec = config != null ? config.ensurePollingInterval : 0;
    // A null config or a non-positive value gives 300 seconds. Any other value is floored at 4, so
    // 2 becomes 4.
    if (sec <= 0) sec = 300; // default when unset
    sec = Math.max(sec, 4);
    return sec;
  }

  public static int resolveHeartbeatInterval(Device device, AppConfig config) {
    // A non-null device wins even when its interval is zero. The 30-second floor then applies, so
    // a device value of 10 yields 30.
    int sec = device != null ? device.heartbeatInterval : config != null ? config.getHeartBeatInterval() : 0;
    sec = Math.max(sec, 30);
    return sec;
  }

  public static String getFileName(String url) {
    String fileName = "";
    int i = url.lastIndexOf('/');
    // The text after the last slash is returned. A URL with no slash, with its only slash at index
    // 0, or ending in a slash gives "".
    if (i > 0) fileName = url.substring(i + 1);
    return fileName;
  }

  public static Transition getTransition(String name) {
    // Names match case-insensitively. An unknown or null name falls through to a fade.
    if (TransitionType.Fade.getName().equalsIgnoreCase(name)) {
      return new FadeTransition();
    } else if (TransitionType.SlideFromLeft.getName().equalsIgnoreCase(name)) {
      return new SlideFromLeftTransition();
    } else if (TransitionType.RotateIn.getName().equalsIgnoreCase(name)) {
      return new RotateInTransition();
    } else if (TransitionType.Flip.getName().equalsIgnoreCase(name)) {
      return new FlipTransition();
    } else if (TransitionType.Gallery.getName().equalsIgnoreCase(name)) {
      return new GalleryTransition();
    } else if (TransitionType.SlideFromRight.getName().equalsIgnoreCase(name)) {
      return new SlideFromRightTransition();
    } else if (TransitionType.None.getName().equalsIgnoreCase(name)) {
      return new NoTransition();
    }
    return new FadeTransition();
  }

  public static StorageStat getMemoryStat(Context context) {
    ActivityManager actManager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
    actManager.getMemoryInfo(memInfo);
    // Used memory is derived as total minus available, in bytes as reported by ActivityManager.
    return new StorageStat(
        memInfo.totalMem, memInfo.availMem, memInfo.totalMem - memInfo.availMem);
  }

  public static PendingIntent createRestartIntent(Context context, Intent intent) {
    return PendingIntent.getActivity(
        context,
        0,
        intent,
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? PendingIntent.FLAG_MUTABLE
            : PendingIntent.FLAG_IMMUTABLE);
  }

  public static int resolvePollingInterval(Device device, AppConfig config) {
    // The device interval takes precedence over the config. Whichever is used, or 0 when both are
    // null, is raised to at least 4 seconds.
    int sec = device != null ? device.pollingInterval : config != null ? config.getPollingInterval() : 0;
    sec = Math.max(sec, 4);
    return sec;
  }

  public static int getScreenHeight() {
    // System resources report the whole display's metrics in pixels, independent of any activity's
    // window.
    return Resources.getSystem().getDisplayMetrics().heightPixels;
  }

  public static int getScreenHeight(String rotation) {
    // For 90 and 270 degree rotations the axes swap, so the physical width is reported as the
    // height. getScreenWidth(String) mirrors this.
    if (rotation != null
        && (rotation.equals(Rotation.ROTATION_90.value)
            || rotation.equals(Rotation.ROTATION_270.value))) return getScreenWidth();
    return getScreenHeight();
  }

  public static Size getScreenSize() {
    int width = getScreenWidth();
    int height = getScreenHeight();
    return new Size(width, height);
  }

  public static int getScreenWidth() {
    return Resources.getSystem().getDisplayMetrics().widthPixels;
  }

  public static int getScreenWidth(String rotation) {
    if (rotation != null
        && (rotation.equals(Rotation.ROTATION_90.value)
            || rotation.equals(Rotation.ROTATION_270.value))) return getScreenHeight();
    return getScreenWidth();
  }

  public static String getSerialNumber() {
    String serial = "";
    try {
      Class<?> cls = Class.forName("android.os.SystemProperties");
      Method get = cls.getMethod("get", String.class);
      // Properties are tried in order until one is non-empty. A reflection failure jumps straight
      // to the catch, which skips every later fallback, including Build.SERIAL.
      serial = (String) get.invoke(cls, "gsm.sn1");
      if (TextUtils.isEmpty(serial)) {
        serial = (String) get.invoke(cls, "ril.serialnumber");
      }
      if (TextUtils.isEmpty(serial)) serial = (String) get.invoke(cls, "ro.serialno");
      if (TextUtils.isEmpty(serial)) {
        serial = (String) get.invoke(cls, "sys.serialnumber");
      }
      if (TextUtils.isEmpty(serial)) {
        // For Android 8.0 (Oreo) and higher, Build.getSerial() might be available
        try {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) serial = Build.getSerial();
        } catch (Exception ignored) {
        }
      }
      if (TextUtils.isEmpty(serial)) serial = Build.SERIAL;
    } catch (Exception e) {
      e.printStackTrace();
    }

    // The platform's "unknown" placeholder is normalised to "", so callers see one empty value for
    // every missing serial.
    return Build.UNKNOWN.equals(serial) ? "" : serial;
  }

  public static String getTimeZoneId() {
    return TimeZone.getDefault().getID();
  }

  public static String formatTimeZoneOffset(TimeZone timeZone) {
    int offsetMillis = timeZone.getOffset(System.currentTimeMillis());
    // Integer division truncates toward zero and the minutes are made absolute, so an offset of
    // -19800000 ms gives -5 hours and 30 minutes, formatted as "-05:30".
    int hours = offsetMillis / (1000 * 60 * 60);
    int minutes = Math.abs(offsetMillis / (1000 * 60) % 60);

    return String.format("%+03d:%02d", hours, minutes); // Format as +HH:mm or -HH:mm
  }

  public static boolean isWebSocketEnabled(Device device, AppConfig config) {
    // Device flags decide only when wsEnabled is TRUE, giving true, or wsDisabled is TRUE, giving
    // false. Every other case falls to config, then defaults to true.
    if (device != null
        && (device.wsEnabled != null || device.wsDisabled != null)) {
      if (Boolean.TRUE.equals(device.wsEnabled)) return true;
      if (Boolean.TRUE.equals(device.wsDisabled)) return false;
    }
    if (config != null && config.wsEnabled != null) return config.wsEnabled;
    return true;
  }

  public static void hideKeyboard(View view) {
    InputMethodManager imm =
        (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // Clearing focus after hiding keeps the view from reopening the keyboard when focus is
    // restored.
    if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    view.clearFocus();
  }

  public static boolean isPortrait(String display) {
    boolean normal;
    // For 90 and 270 degree rotations the content is portrait when the physical screen is
    // landscape, so the screen test is inverted.
    if (display != null
        && (display.equals(Rotation.ROTATION_90.value) || display.equals(Rotation.ROTATION_270.value))) normal = !isPortraitScreen();
    else normal = isPortraitScreen();
    return normal;
  }

  public static boolean isSizeOrientedForRotation(String rotation, Size size) {
    if (rotation != null
        && (rotation.equals(Rotation.ROTATION_90.value)
            || rotation.equals(Rotation.ROTATION_270.value))) return size.width > size.height;
    else return size.height > size.width;
  }

  public static boolean isPortraitScreen() {
    return getScreenWidth() < getScreenHeight();
  }

  public static void setDebuggingEnabled(WebView webView, boolean enabled) {
    // The debugging switch is static and process-wide, so it affects every WebView in the app.
    WebView.setWebContentsDebuggingEnabled(enabled);
  }

  /**
   * An http or https URL goes to the image loader as it is; anything else is a stored file key.
   */
  public static boolean canLoadDirectly(String url) {
    return android.webkit.URLUtil.isNetworkUrl(url);
  }
}
