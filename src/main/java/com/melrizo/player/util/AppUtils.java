/*
 * Static helpers that the player calls from many places: kiosk lock-task control for MainActivity,
 * posting work to App.mainHandler, platform and resource-flag checks that decide TV, tablet,
 * overlay and API-level behaviour, clearing WebView data and cache folders, locating and sizing
 * the melrizoCache folder, and picking per-API-level values from Assets. No state is kept here.
 * The App singleton supplies the handler, context and app state, and boolean resources from
 * DimenIds act as per-build switches. startLockTaskDelayed goes through the main handler and then
 * reaches the same permission check that startLockTaskIfPermitted uses.
 */
package com.melrizo.player.util;

import AppResources.DimenIds;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import androidx.work.WorkManager;

import com.melrizo.player.App;
import com.melrizo.player.crash.AppRecoverWorker;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.StorageStat;

import java.io.File;
import java.util.Date;

public abstract class AppUtils {

    /**
     * Returns the part after "---" when the name has exactly one delimiter: "clip---b.mp4" gives
     * "b.mp4", and "---b" gives "b" because split keeps the leading empty piece. With no delimiter
     * the whole name comes back. With two or more, as in "a---b---c", the name is returned
     * unchanged. null and "" are returned as given.
     */
    public static String getSuffixAfterDelimiter(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }

        String result = name;
        // split drops trailing empty pieces, so "a---" yields one piece and returns "a".
        String[] list = result.split("---");
        if (list.length == 2) {
            result = list[1];
        } else if (list.length == 1) {
            result = list[0];
        }
        return result;
    }

    /**
     * Builds one "pm grant" shell command per permission for this package and hands all seven to
     * ShellUtil in a single call. Whether each grant succeeds depends on the privileges of that
     * shell, and no result is checked here.
     */
    public static void grantRequiredPermissions(Context ctx) {
        String pkgName = ctx.getPackageName();

        String cmd1 = "pm grant " + pkgName+" android.permission.SYSTEM_ALERT_WINDOW";
        String cmd2 = "pm grant " + pkgName+" android.permission.READ_EXTERNAL_STORAGE";
        String cmd3 = "pm grant " + pkgName+" android.permission.WRITE_EXTERNAL_STORAGE";
        String cmd4 = "pm grant " + pkgName +" android.permission.INSTALL_PACKAGES";
        String cmd5 = "pm grant " + pkgName +" android.permission.CHANGE_WIFI_STATE";
        String cmd6 = "pm grant " + pkgName +" android.permission.RECORD_AUDIO";
        String cmd7 = "pm grant " + pkgName +" android.permission.CAMERA";
        ShellUtil.execute(new String[]{cmd1,cmd2,cmd3,cmd4,cmd5,cmd6,cmd7});
    }

    /**
     * Starts lock task only when the device policy lists this package as permitted and the
     * activity is not already locked, so repeat calls do nothing. Any exception from the service
     * lookup or from startLockTask is printed and swallowed.
     */
    public static void startLockTaskIfPermitted(MainActivity ctx) {
        try {
            DevicePolicyManager myDevicePolicyManager = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
            boolean hasPermitted = myDevicePolicyManager.isLockTaskPermitted(ctx.getPackageName());
            if (hasPermitted) {
                if (!isInLockTaskMode(ctx)) {
                    Logger.log("AppUtils::startLockTask");
                    ctx.startLockTask();
                }
            } else {
                Logger.log("AppUtils::startLockTask don't has permitted");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors startLockTaskIfPermitted: it stops only when the package is permitted and currently
     * locked, and failures are printed and swallowed.
     */
    public static void stopLockTaskIfPermitted(MainActivity ctx) {
        try {
            DevicePolicyManager myDevicePolicyManager = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
            boolean hasPermitted = myDevicePolicyManager.isLockTaskPermitted(ctx.getPackageName());
            if (hasPermitted) {
                if (isInLockTaskMode(ctx)) {
                    Logger.log("AppUtils::stopLockTask");
                    ctx.stopLockTask();
                }
            } else {
                Logger.log("AppUtils::stopLockTask don't has permitted");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From API 23 any state other than LOCK_TASK_MODE_NONE counts, so both pinned and locked modes
     * return true. Older versions fall back to the boolean query.
     */
    public static boolean isInLockTaskMode(MainActivity ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activityManager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
        }
        return activityManager.isInLockTaskMode();
    }

    public static void postOnMainThread(Runnable body) {
        postOnMainThreadDelayed(body, 0);
    }

    /**
     * A delay of 0 uses post, which queues the task behind whatever the handler already holds. Any
     * other value goes through postDelayed.
     */
    public static void postOnMainThreadDelayed(Runnable body, long delayMillis) {
        if (delayMillis == 0) {
            App.mainHandler.post(body);
        } else {
            App.mainHandler.postDelayed(body, delayMillis);
        }
    }

    /**
     * Runs after delayMillis on App.mainHandler. The activity passed must be a MainActivity,
     * because startLockTaskSafely casts it.
     */
    public static void startLockTaskDelayed(Activity ctx, long delayMillis) {
        AppUtils.postOnMainThreadDelayed(() -> startLockTaskSafely(ctx), delayMillis);
    }

    /**
     * Checked when the task runs rather than when it is posted, because the activity may finish or
     * be destroyed during the delay. In that case the lock is skipped.
     */
    private static void startLockTaskSafely(Activity ctx) {
        if (!ctx.isFinishing() && !ctx.isDestroyed()) {
            startLockTaskIfPermitted((MainActivity) ctx);
        }
    }

    public static boolean isPreNougat() {
        // Needs both the pre_nougat resource flag and an SDK below 24, so a build with the flag
        // set still returns false on Nougat or later.
        return App.getInstance().getApplicationContext().getResources().getBoolean(DimenIds.pre_nougat) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    public static boolean isAndroidQOrLater() {
        // Greater than 28, so API 29 and up.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }

    public static boolean canDrawOverlays(Context ctx) {
        // Below API 23 overlay permission comes with the install, so true is returned without a
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(ctx);
        } else {
            return true;
        }
    }

    /**
     * True when the "ro.hdmi.device_type" property reads "0" or, from API 23, any output device
     * reports TYPE_HDMI. Otherwise false, including on every version below 23 when the
     * property doesn't match.
     */
    private static boolean hasHdmiAudioOutput(Context ctx) {
        String type = getSystemProperty("ro.hdmi.device_type");
        if ("0".equals(type)) {
            return true;
        }

        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            if ((devices != null) && (devices.length > 0)) {
                for (AudioDeviceInfo device : devices) {
                    int deviceType = device.getType();
                    if (deviceType == AudioDeviceInfo.TYPE_HDMI) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads a hidden platform property by reflection. Any failure, such as the class or method
     * being absent, gives null, which hasHdmiAudioOutput treats as no match.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isTelevisionMode(Context ctx) {
        UiModeManager uiModeManager = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * False for any non-TV UI mode. For a TV it is true only when no HDMI output is detected.
     */
    public static boolean isTelevisionWithoutHdmi(Context ctx) {
        if (!isTelevisionMode(ctx)) return false;

        return !hasHdmiAudioOutput(ctx);
    }

    /**
     * Requires the legacy_tv flag. After that it is false only for a TV-mode device that has HDMI
     * output, and true for every non-TV device.
     */
    public static boolean isLegacyTvMode() {
        Context ctx = App.getInstance().getApplicationContext();

        if (!ctx.getResources().getBoolean(DimenIds.legacy_tv)) return false;

        return !isTelevisionMode(ctx) || !hasHdmiAudioOutput(ctx);
    }

    /**
     * Returns true at once when overlays can be drawn. Otherwise it still returns true when the
     * skip_overlay_check flag is set, when the API is 28 or lower, or when an activity other than
     * the compliance stub handles the overlay settings intent. For example, API 30 with no flag
     * and a real settings screen present gives true.
     */
    public static boolean hasOverlayPermission(Context ctx) {
        if (canDrawOverlays(ctx)) {
            return true;
        }
        // The intent is only resolved, never started, to learn whether a handler exists.
        Intent fakeTestIntent = new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + ctx.getPackageName()));
        ComponentName supportComponent = fakeTestIntent.resolveActivity(
                ctx.getPackageManager());
        // A compliance stub handler doesn't count as a real overlay settings screen
        boolean hasScreenOverlayComponent = (supportComponent != null)
                && !".compliance.CTSDummyIntentHandler".equals(supportComponent.getShortClassName());
        boolean isTelevision = ctx.getResources().getBoolean(DimenIds.skip_overlay_check)
            || !isAndroidQOrLater()
            || hasScreenOverlayComponent;
        return isTelevision;
    }

    /**
     * The app state must be ready before the overlay rules are looked at.
     */
    public static boolean canRunPlayer(Context ctx) {
        if (!App.getInstance().appState.isReady()) return false;

        return isOverlayAllowed(ctx);
    }

    /**
     * Unlike hasOverlayPermission, this never probes the settings screen. On API 29 and up without
     * the flag, only a real overlay grant counts.
     */
    public static boolean isOverlayAllowed(Context ctx) {
        return ctx.getResources().getBoolean(DimenIds.skip_overlay_check)
            || !isAndroidQOrLater()
            || canDrawOverlays(ctx);
    }

    /**
     * Empties the app cache dir and the private "webview" dir. Any exception is swallowed, so
     * callers such as cache trimming carry on.
     */
    public static void clearWebCacheDirs() {
        try {
            // Application-specific cache subdirectory.
            Context ctx = App.getInstance().getApplicationContext();
            File dir = ctx.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                ByteFormatUtil.clearDir(dir, false);
            }

            // Application-specific webview cache subdirectory.
            dir = ctx.getDir("webview", Context.MODE_PRIVATE);
            if (dir != null && dir.isDirectory()) {
                ByteFormatUtil.clearDir(dir, false);
            }
        } catch (Exception e) {
            // suppress
        }
    }

    /**
     * Deletes all WebView storage data and cookies.
     */
    public static void clearWebStorage() {
        try {
            // removeAllCookies with a null callback runs without reporting its outcome.
            WebStorage.getInstance().deleteAllData();
            CookieManager.getInstance().removeAllCookies(null);
        } catch (Exception e) {
            // suppress
        }
    }

    /**
     * Uses the system display density and truncates: 3 dp at density 2.625 is 7.875, returned as
     * 7.
     */
    public static int dpToPx(int dp) {
        return (int)((dp) * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * mkdir creates one level only and its result is ignored, so the returned melrizoCache
     * directory isn't guaranteed to exist.
     */
    public static File getMelrizoCacheDir(File rootDir) {
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        File cacheDir = new File(rootDir, "melrizoCache");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }

        return cacheDir;
    }

    /**
     * Resolves to melrizoCache under the app instance's external cache dir.
     */
    public static File getCacheRootDir() {
        // Creates the external cache dir if needed, then derives melrizoCache under it.
        File rootDir = App.getInstance().getExternalCacheDir();
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }
        return getMelrizoCacheDir(rootDir);
    }

    /**
     * Resolves to melrizoAutoUpdate under the external cache dir, and directory creation results
     * are not checked.
     */
    public static File getAutoUpdateDir(Context ctx) {
        File rootDir = ctx.getExternalCacheDir();
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }

        File recoverDir = new File(rootDir, "melrizoAutoUpdate");
        if (!recoverDir.exists()) {
            recoverDir.mkdir();
        }
        return recoverDir;
    }

    public static StorageStat getCacheStorageStat() {
        return ByteFormatUtil.getStorageStat(getCacheRootDir());
    }

    /**
     * Floors to whole MiB: 5,000,000 bytes gives 4.
     */
    public static int getCacheSizeMb() {
        long size = getCacheSize();

        return (int)(size / 1048576L);
    }

    public static long getCacheSize() {
        return ByteFormatUtil.getDirSize(getCacheRootDir());
    }

    /**
     * Prefers the TrueTime clock. When it returns null the device clock is used, so the value can
     * follow local clock changes.
     */
    public static long getTrueTimeMillis() {
        Date up = com.instacart.library.truetime.TrueTime.now();
        return up != null ? up.getTime() : System.currentTimeMillis();
    }

    /**
     * totalMem is filled in by getMemoryInfo and is in bytes.
     */
    public static long getTotalMemory(Context ctx) {
        ActivityManager actManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        return memInfo.totalMem;
    }

    /**
     * API 22 and API 25 each get their own Assets value. Every other level, including 23, 24 and
     * 26 and up, uses the shared one. null assets give "".
     */
    public static String getRequireUserGesture(Assets assets) {
        if (assets == null) return "";

        String str;
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.LOLLIPOP_MR1: // 5.1 API22
                str = assets.getLevel22requireUserGesture();
                break;
            case Build.VERSION_CODES.N_MR1: // 7.1 API25
                str = assets.getLevel25requireUserGesture();
                break;
            default:
                str = assets.getLevelOtherrequireUserGesture();
                break;
        }
        return str;
    }

    /**
     * Uses the same level selection as getRequireUserGesture: 22 and 25 are handled apart and all
     * others share one value. null assets give "".
     */
    public static String getRenderEngine(Assets assets) {
        if (assets == null) return "";

        String str;
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.LOLLIPOP_MR1: // 5.1 API22
                str = assets.getLevel22renderEngine();
                break;
            case Build.VERSION_CODES.N_MR1: // 7.1 API25
                str = assets.getLevel25renderEngine();
                break;
            default:
                str = assets.getLevelOtherrenderEngine();
                break;
        }
        return str;
    }

    public static boolean isTablet() {
        return App.getInstance().getApplicationContext().getResources().getBoolean(DimenIds.is_tablet);
    }

    /**
     * Cancels the recovery worker through AppRecoverWorker and every WorkManager job tagged
     * "PeriodicIntervalWorker". Nothing is enqueued in this method.
     */
    public static void restartPeriodicWork() {
        Context ctx = App.getInstance().getApplicationContext();
        AppRecoverWorker.cancelWork(ctx);
        WorkManager.getInstance(ctx).cancelAllWorkByTag("PeriodicIntervalWorker");
    }
}
