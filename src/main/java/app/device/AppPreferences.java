/*
 * Keeps the player's settings and bookkeeping values as typed entries in one private
 * SharedPreferences file, and each preference getter returns its own fallback when its key is
 * absent. Setters write through apply(), except the provisioning JSON and the bulk reset, which
 * use commit(). A BehaviorSubject mirrors the device V5 JSON: the constructor seeds it from the
 * file, and the change listener refreshes it whenever that one key changes, so subscribers get the
 * current text at once and then each later one. Three boolean fallbacks come from app resources
 * and one from AppUtils, and all four are read at call time.
 */
package app.device;

import io.reactivex.rxjava3.core.Observable;

import AppResources.BoolIds;

import android.content.Context;
import android.content.SharedPreferences;

import com.melrizo.player.App;
import com.melrizo.player.util.AppUtils;
import com.melrizo.player.view.main.Rotation;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.Map;

public class AppPreferences implements SharedPreferences.OnSharedPreferenceChangeListener {
  /**
   * Name of the private file that every key below lives in; a different name would open a
   * different file and leave the saved values behind.
   */
  private static final String APP_PREFS = "PREF_KEY_CONFIG";

  /**
   * Each key string matches its constant's name, and saved values are found only by that string,
   * so editing one loses whatever was stored under it.
   */
  private static final String PREF_KEY_DAY_LAST_HEARTBEAT_CALL = "PREF_KEY_DAY_LAST_HEARTBEAT_CALL";
  private static final String PREF_KEY_DAY_LAST_CHECK = "PREF_KEY_DAY_LAST_CHECK";
  private static final String PREF_KEY_MASTER_PASSWORD = "PREF_KEY_MASTER_PASSWORD";
  private static final String PREF_KEY_DAY_LAST_CHECK_CALL = "PREF_KEY_DAY_LAST_CHECK_CALL";
  private static final String PREF_KEY_DAY_LAST_HEARTBEAT = "PREF_KEY_DAY_LAST_HEARTBEAT";
  private static final String PREF_OFFLINE_INDICATOR = "PREF_OFFLINE_INDICATOR";
  private static final String PREF_PROVISIONING_PROCESSING = "PREF_PROVISIONING_PROCESSING";
  private static final String PREF_KEY_DEVICE_REQUEST = "PREF_KEY_DEVICE_REQUEST";
  private static final String PREF_KEY_REQUIRE_GESTURE = "PREF_KEY_REQUIRE_GESTURE";
  private static final String PREF_KEY_ROTATION = "PREF_KEY_ROTATION";
  private static final String PREF_SERVER_CONFIG_TYPE = "PREF_SERVER_CONFIG_TYPE";
  private static final String PREF_KEY_SENSOR_ASSET = "PREF_KEY_SENSOR_ASSET";
  private static final String PREF_KEY_ACCESS_CODE = "PREF_KEY_ACCESS_CODE";
  private static final String PREF_SHOW_DOWNLOADING = "PREF_SHOW_DOWNLOADING";
  private static final String PREF_KEY_SHOW_OOS_TOAST = "PREF_KEY_SHOW_OOS_TOAST";
  private static final String PREF_KEY_SIMULATE_TOUCH = "PREF_KEY_SIMULATE_TOUCH";
  private static final String PREF_KEY_SLIDE_DURATION = "PREF_KEY_SLIDE_DURATION";
  private static final String PREF_KEY_STANDALONE_MODE = "PREF_KEY_STANDALONE_MODE";
  private static final String PREF_KEY_SYNC_PLAY_ALERT = "PREF_KEY_SYNC_PLAY_ALERT";
  private static final String PREF_KEY_SYNC_PLAY_SERVER = "PREF_KEY_SYNC_PLAY_SERVER";
  private static final String PREF_KEY_SYNC_PLAY_TIME = "PREF_KEY_SYNC_PLAY_TIME";
  private static final String PREF_KEY_UUID = "PREF_KEY_UUID";
  private static final String PREF_KEY_VIDEO_RELOAD = "PREF_KEY_VIDEO_RELOAD";
  private static final String PREF_KEY_WEB_EMBED_LINK = "PREF_KEY_WEB_EMBED_LINK";
  private static final String PREF_KEY_VIDEO_TYPE = "PREF_KEY_VIDEO_TYPE";
  private static final String PREF_KEY_WEB_DEFAULT = "PREF_KEY_WEB_DEFAULT";
  private static final String PREF_KEY_WEB_RENDER_ENGINE = "PREF_KEY_WEB_RENDER_ENGINE";
  private static final String PREF_KEY_AI_ASSET = "PREF_KEY_AI_ASSET";
  private static final String PREF_KEY_ALARM = "PREF_KEY_ALARM";
  private static final String PREF_KEY_DEVICE_V5 = "PREF_KEY_DEVICE_V5";
  private static final String PREF_KEY_ALARM_TIME = "PREF_KEY_ALARM_TIME";
  private static final String PREF_KEY_SERVER_CONFIG = "PREF_KEY_SERVER_CONFIG";
  private static final String PREF_KEY_AUTO_START = "PREF_KEY_AUTO_START";
  private static final String PREF_KEY_SOCKET_SERVER_CONFIG = "PREF_KEY_SOCKET_SERVER_CONFIG";
  private static final String PREF_KEY_DEBUG_MODE = "PREF_KEY_DEBUG_MODE";
  private static final String PREF_KEY_API_TIMEOUT = "PREF_KEY_API_TIMEOUT";
  private static final String PREF_KEY_DEVICE_CONFIG = "PREF_KEY_DEVICE_CONFIG";
  private static final String PREF_KEY_AI_PREVIEW = "PREF_KEY_AI_PREVIEW";
  private static final String PREF_KEY_FIRST_TIME = "PREF_KEY_FIRST_TIME";
  private static final String PREF_KEY_KEEP_AWAKE = "PREF_KEY_KEEP_AWAKE";
  private static final String PREF_KEY_KEEP_ON_TOP = "PREF_KEY_KEEP_ON_TOP";
  private static final String PREF_KEY_AUTO_RECOVER = "PREF_KEY_AUTO_RECOVER";
  private static final String PREF_KEY_KEEP_ON_TOP_TIMEOUT = "PREF_KEY_KEEP_ON_TOP_TIMEOUT";
  private static final String PREF_KEY_AUTO_UPDATE = "PREF_KEY_AUTO_UPDATE";
  private static final String PREF_BACKGROUND_MUSIC_PRIORITY = "PREF_BACKGROUND_MUSIC_PRIORITY";
  private static final String PREF_KEY_DAY_RESTART_HOUR = "PREF_KEY_DAY_RESTART_HOUR";
  private static final String PREF_KEY_FORCE_RESTART_DURATION = "PREF_KEY_FORCE_RESTART_DURATION";
  private static final String PREF_KEY_GOOGLE_TREND_LOADED = "PREF_KEY_GOOGLE_TREND_LOADED";
  private static final String PREF_KEY_IS_ESPER = "PREF_KEY_IS_ESPER";
  private static final String PREF_KEY_TOUCH_LOCKED = "PREF_KEY_TOUCH_LOCKED";
  private static final String PREF_KEY_PLAY_ALL_VIDEOS_NOW = "PREF_KEY_PLAY_ALL_VIDEOS_NOW";
  private static final String PREF_KEY_USE_SYSTEM_PLAYER = "PREF_KEY_USE_SYSTEM_PLAYER";
  private static final String PREF_KEY_PROOF_OF_PLAY = "PREF_KEY_PROOF_OF_PLAY";
  private static final String PREF_KEY_DEVICE_KEY = "PREF_KEY_DEVICE_KEY";
  private static final String PREF_KEY_DEVICE_LOADED = "PREF_KEY_DEVICE_LOADED";

  /**
   * Opened once in the constructor; every getter and setter goes through this single instance, and
   * so does the change listener.
   */
  private final SharedPreferences prefs;
  /**
   * Latest device V5 JSON; as a BehaviorSubject it replays its current value to each new
   * subscriber before passing on later changes.
   */
  private final BehaviorSubject<String> deviceModel;

  public AppPreferences(Context context) {
    // MODE_PRIVATE limits the file to this app's user id.
    prefs = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
    // Seeding before the listener is registered gives subscribers a starting value: the stored
    // JSON, or "{}" when none was saved.
    deviceModel = BehaviorSubject.createDefault(getDeviceV5());
    // The platform holds such listeners only weakly, so deviceModel keeps updating only while this
    // object stays strongly referenced elsewhere.
    prefs.registerOnSharedPreferenceChangeListener(this);
  }

  /**
   * Each day value reads 0 until its setter has stored one; the number is kept exactly as the
   * caller passed it.
   */
  public long getDayLastHeartbeatCall() {
    return prefs.getLong(PREF_KEY_DAY_LAST_HEARTBEAT_CALL, 0);
  }

  /**
   * apply() changes the in-memory map at once and writes the file in the background, so a getter
   * called right after sees the new value even before it reaches disk.
   */
  public void setDayLastCheck(long day) {
    prefs.edit().putLong(PREF_KEY_DAY_LAST_CHECK, day).apply();
  }

  public String getMasterPassword() {
    return prefs.getString(PREF_KEY_MASTER_PASSWORD, "");
  }

  public void setDayLastCheckCall(long day) {
    prefs.edit().putLong(PREF_KEY_DAY_LAST_CHECK_CALL, day).apply();
  }

  /**
   * Typed as Observable so callers only subscribe; it emits after setDeviceV5 and after that key
   * is removed, and on no other key.
   */
  public Observable<String> getDeviceModel() {
    return deviceModel;
  }

  public void setDayLastHeartbeat(long day) {
    prefs.edit().putLong(PREF_KEY_DAY_LAST_HEARTBEAT, day).apply();
  }

  /**
   * A stored flag wins; until one exists, the fallback is a boolean resource read through the App
   * singleton on every call, so App must already be created.
   */
  public boolean isOfflineIndicator() {
    return prefs.getBoolean(PREF_OFFLINE_INDICATOR,
        App.getInstance().getApplicationContext().getResources().getBoolean(BoolIds.default_offline_indicator));
  }

  public void setDayLastHeartbeatCall(long day) {
    prefs.edit().putLong(PREF_KEY_DAY_LAST_HEARTBEAT_CALL, day).apply();
  }

  /**
   * null rather than "{}" when nothing was saved, unlike the device JSON getters.
   */
  public String getProvisioningProcessing() {
    return prefs.getString(PREF_PROVISIONING_PROCESSING, null);
  }

  public void setMasterPassword(String password) {
    prefs.edit().putString(PREF_KEY_MASTER_PASSWORD, password).apply();
  }

  /**
   * The text "{}" when unset, the same fallback as getDeviceV5 and getDeviceConfig.
   */
  public String getDeviceRequest() {
    return prefs.getString(PREF_KEY_DEVICE_REQUEST, "{}");
  }

  public void setOfflineIndicator(boolean flag) {
    prefs.edit().putBoolean(PREF_OFFLINE_INDICATOR, flag).apply();
  }

  public boolean isRequireGesture() {
    return prefs.getBoolean(PREF_KEY_REQUIRE_GESTURE, false);
  }

  public void setProvisioningProcessing(String json) {
    // commit() writes the file synchronously before returning, so the JSON is on disk when this
    // call ends; its boolean result is not read here.
    prefs.edit().putString(PREF_PROVISIONING_PROCESSING, json).commit();
  }

  public String getRotation() {
    // Falls back to Rotation.LANDSCAPE's value; setRotation stores whatever string it is given.
    return prefs.getString(PREF_KEY_ROTATION, Rotation.LANDSCAPE.value);
  }

  public void setServerConfigType(int value) {
    prefs.edit().putInt(PREF_SERVER_CONFIG_TYPE, value).apply();
  }

  public String getSensorAsset() {
    return prefs.getString(PREF_KEY_SENSOR_ASSET, null);
  }

  /**
   * Stores a boolean; isAccessCode uses a resource fallback only while this has never been called.
   */
  public void setAccessCode(boolean value) {
    prefs.edit().putBoolean(PREF_KEY_ACCESS_CODE, value).apply();
  }

  /**
   * 0 when no type was stored; setServerConfigType accepts any int.
   */
  public int getServerConfigType() {
    return prefs.getInt(PREF_SERVER_CONFIG_TYPE, 0);
  }

  public void setShowDownloading(boolean value) {
    prefs.edit().putBoolean(PREF_SHOW_DOWNLOADING, value).apply();
  }

  public boolean isShowDownloading() {
    // true until explicitly turned off, as are the sync-play alert, web embed link, web default,
    // auto recover, auto start and OOS toast flags.
    return prefs.getBoolean(PREF_SHOW_DOWNLOADING, true);
  }

  public void setShowOosToast(boolean value) {
    prefs.edit().putBoolean(PREF_KEY_SHOW_OOS_TOAST, value).apply();
  }

  public boolean isSimulateTouch() {
    return prefs.getBoolean(PREF_KEY_SIMULATE_TOUCH, false);
  }

  public void setSlideDuration(long duration) {
    prefs.edit().putLong(PREF_KEY_SLIDE_DURATION, duration).apply();
  }

  public long getSlideDuration() {
    // 1200 when no duration was saved; otherwise returned exactly as stored.
    return prefs.getLong(PREF_KEY_SLIDE_DURATION, 1200L);
  }

  public void setStandaloneMode(boolean value) {
    prefs.edit().putBoolean(PREF_KEY_STANDALONE_MODE, value).apply();
  }

  public boolean isStandaloneMode() {
    return prefs.getBoolean(PREF_KEY_STANDALONE_MODE, false);
  }

  public void setSyncPlayAlert(boolean value) {
    prefs.edit().putBoolean(PREF_KEY_SYNC_PLAY_ALERT, value).apply();
  }

  public boolean isSyncPlayAlert() {
    return prefs.getBoolean(PREF_KEY_SYNC_PLAY_ALERT, true);
  }

  public void setSyncPlayServer(String value) {
    prefs.edit().putString(PREF_KEY_SYNC_PLAY_SERVER, value).apply();
  }

  public String getSyncPlayServer() {
    // null when no server was saved, so callers get no default address.
    return prefs.getString(PREF_KEY_SYNC_PLAY_SERVER, null);
  }

  public void setSyncPlayTime(int value) {
    prefs.edit().putInt(PREF_KEY_SYNC_PLAY_TIME, value).apply();
  }

  public int getSyncPlayTime() {
    // 0 when unset, like getVideoReload, getApiTimeout and getServerConfigType.
    return prefs.getInt(PREF_KEY_SYNC_PLAY_TIME, 0);
  }

  private static final String PREF_KEY_SYNC_PLAY_PORT = "PREF_KEY_SYNC_PLAY_PORT";
  private static final String PREF_KEY_SYNC_PLAY_BROADCAST = "PREF_KEY_SYNC_PLAY_BROADCAST";

  /**
   * The UDP port that players in sync-play host mode answer time requests on.
   */
  public int getSyncPlayPort() {
    return prefs.getInt(PREF_KEY_SYNC_PLAY_PORT, 47123);
  }

  public void setSyncPlayPort(int port) {
    // Stores any int; once set, getSyncPlayPort returns it instead of its built-in fallback.
    prefs.edit().putInt(PREF_KEY_SYNC_PLAY_PORT, port).apply();
  }

  /**
   * Where a player in host mode asks for the other hosts: the LAN's broadcast address.
   */
  public String getSyncPlayBroadcast() {
    return prefs.getString(PREF_KEY_SYNC_PLAY_BROADCAST, "255.255.255.255");
  }

  public void setSyncPlayBroadcast(String address) {
    prefs.edit().putString(PREF_KEY_SYNC_PLAY_BROADCAST, address).apply();
  }

  public void setUuid(String uuid) {
    // DeviceUuid writes this after resolving its id, and clearAllExceptUuid keeps this key, so the
    // id survives a settings reset.
    prefs.edit().putString(PREF_KEY_UUID, uuid).apply();
  }

  public String getUuid() {
    // null until DeviceUuid stores an id; DeviceUuid parses it with UUID.fromString, which throws
    // IllegalArgumentException on text that is not a UUID.
    return prefs.getString(PREF_KEY_UUID, null);
  }

  public void setVideoReload(int value) {
    prefs.edit().putInt(PREF_KEY_VIDEO_RELOAD, value).apply();
  }

  public boolean isWebEmbedLink() {
    return prefs.getBoolean(PREF_KEY_WEB_EMBED_LINK, true);
  }

  public void setVideoType(boolean value) {
    prefs.edit().putBoolean(PREF_KEY_VIDEO_TYPE, value).apply();
  }

  public int getVideoReload() {
    return prefs.getInt(PREF_KEY_VIDEO_RELOAD, 0);
  }

  public boolean isShowOosToast() {
    return prefs.getBoolean(PREF_KEY_SHOW_OOS_TOAST, true);
  }

  public boolean isVideoType() {
    return prefs.getBoolean(PREF_KEY_VIDEO_TYPE, false);
  }

  public boolean isWebDefault() {
    return prefs.getBoolean(PREF_KEY_WEB_DEFAULT, true);
  }

  public boolean isWebRenderEngine() {
    return prefs.getBoolean(PREF_KEY_WEB_RENDER_ENGINE, false);
  }

  public boolean isAccessCode() {
    // Same resolution as isOfflineIndicator, with its own resource fallback.
    return prefs.getBoolean(PREF_KEY_ACCESS_CODE,
        App.getInstance().getApplicationContext().getResources().getBoolean(BoolIds.default_access_code));
  }

  public void setAiAsset(String json) {
    prefs.edit().putString(PREF_KEY_AI_ASSET, json).apply();
  }

  public void setAlarm(boolean value) {
    prefs.edit().putBoolean(PREF_KEY_ALARM, value).apply();
  }

  public String getDeviceV5() {
    // Read by the constructor and the change listener to feed deviceModel; "{}" when unset.
    return prefs.getString(PREF_KEY_DEVICE_V5, "{}");
  }

  public void setAlarmTime(String value) {
    prefs.edit().putString(PREF_KEY_ALARM_TIME, value).apply();
  }

  public void clearServerConfig() {
    // The contains() check skips opening an editor when there is nothing to remove.
    if (prefs.contains(PREF_KEY_SERVER_CONFIG)) {
      prefs.edit().remove(PREF_KEY_SERVER_CONFIG).apply();
    }
  }

  public void setAutoStart(boolean value) {
    prefs.edit().putBoolean(PREF_KEY_AUTO_START, value).apply();
  }

  public void clearSocketServerConfig() {
    // Same guarded removal as clearServerConfig, applied to the socket server key.
    if (prefs.contains(PREF_KEY_SOCKET_SERVER_CONFIG)) {
      prefs.edit().remove(PREF_KEY_SOCKET_SERVER_CONFIG).apply();
    }
  }

  public void setDebugMode(boolean value) {
    prefs.edit().putBoolean(PREF_KEY_DEBUG_MODE, value).apply();
  }

  public int getApiTimeout() {
    return prefs.getInt(PREF_KEY_API_TIMEOUT, 0);
  }

  public void setDeviceV5(String json) {
    // This is the key onSharedPreferenceChanged watches, so storing here also pushes the stored
    // JSON to deviceModel subscribers.
    prefs.edit().putString(PREF_KEY_DEVICE_V5, json).apply();
  }

  public String getAiAsset() {
    return prefs.getString(PREF_KEY_AI_ASSET, null);
  }

  public void setDeviceConfig(String json) {
    // Not observed: unlike setDeviceV5, saving here notifies no subscriber of this class.
    prefs.edit().putString(PREF_KEY_DEVICE_CONFIG, json).apply();
  }

  public boolean isAiPreview() {
    return prefs.getBoolean(PREF_KEY_AI_PREVIEW, false);
  }

  public void setFirstTime(boolean value) {
    prefs.edit().putBoolean(PREF_KEY_FIRST_TIME, value).apply();
  }

  public boolean isAlarm() {
    return prefs.getBoolean(PREF_KEY_ALARM, false);
  }

  public void setKeepAwake(boolean value) {
    prefs.edit().putBoolean(PREF_KEY_KEEP_AWAKE, value).apply();
  }

  public String getAlarmTime() {
    // The text "0:0" when no alarm time was saved.
    return prefs.getString(PREF_KEY_ALARM_TIME, "0:0");
  }

  public void setKeepOnTop(boolean value) {
    prefs.edit().putBoolean(PREF_KEY_KEEP_ON_TOP, value).apply();
  }

  public boolean isAutoRecover() {
    return prefs.getBoolean(PREF_KEY_AUTO_RECOVER, true);
  }

  public void setKeepOnTopTimeout(int value) {
    prefs.edit().putInt(PREF_KEY_KEEP_ON_TOP_TIMEOUT, value).apply();
  }

  public boolean isAutoStart() {
    return prefs.getBoolean(PREF_KEY_AUTO_START, true);
  }

  public void setDeviceRequest(String json) {
    prefs.edit().putString(PREF_KEY_DEVICE_REQUEST, json).apply();
  }

  public String getAutoUpdate() {
    // null when never set; setAutoUpdate stores its string unparsed, as do the restart-hour and
    // force-restart setters.
    return prefs.getString(PREF_KEY_AUTO_UPDATE, null);
  }

  public void setRequireGesture(boolean value) {
    prefs.edit().putBoolean(PREF_KEY_REQUIRE_GESTURE, value).apply();
  }

  public boolean isBackgroundMusicPriority() {
    return prefs.getBoolean(PREF_BACKGROUND_MUSIC_PRIORITY, false);
  }

  public void setRotation(String value) {
    prefs.edit().putString(PREF_KEY_ROTATION, value).apply();
  }

  public String getDayRestartHour() {
    return prefs.getString(PREF_KEY_DAY_RESTART_HOUR, null);
  }

  /**
   * Sensor and AI asset JSON is stored as given, and both getters return null when nothing was
   * saved.
   */
  public void setSensorAsset(String json) {
    prefs.edit().putString(PREF_KEY_SENSOR_ASSET, json).apply();
  }

  public boolean isDebugMode() {
    return prefs.getBoolean(PREF_KEY_DEBUG_MODE, false);
  }

  public void setSimulateTouch(boolean flag) {
    prefs.edit().putBoolean(PREF_KEY_SIMULATE_TOUCH, flag).apply();
  }

  /**
   * Reads the subject's value synchronously instead of subscribing: either the seeded JSON or the
   * latest one the listener emitted.
   */
  public String getDeviceInfo() {
    // The cast throws ClassCastException if deviceModel.getValue() holds anything other than a String.
    return (String) deviceModel.getValue();
  }

  public void setWebEmbedLink(boolean flag) {
    prefs.edit().putBoolean(PREF_KEY_WEB_EMBED_LINK, flag).apply();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    // Only the device V5 key is forwarded; calling equals on the constant also copes with a null
    // key, which newer platform versions pass after the file is cleared.
    if (PREF_KEY_DEVICE_V5.equals(key)) {
      // Re-reads through getDeviceV5, so a removed key emits "{}" rather than null.
      deviceModel.onNext(getDeviceV5());
    }
  }

  public String getDeviceConfig() {
    return prefs.getString(PREF_KEY_DEVICE_CONFIG, "{}");
  }

  public void setWebDefault(boolean flag) {
    prefs.edit().putBoolean(PREF_KEY_WEB_DEFAULT, flag).apply();
  }

  public boolean isFirstTime() {
    return prefs.getBoolean(PREF_KEY_FIRST_TIME, false);
  }

  public void setWebRenderEngine(boolean flag) {
    prefs.edit().putBoolean(PREF_KEY_WEB_RENDER_ENGINE, flag).apply();
  }

  public String getForceRestartDuration() {
    return prefs.getString(PREF_KEY_FORCE_RESTART_DURATION, null);
  }

  public void clearAllExceptUuid() {
    // Each remaining key gets its own commit(), so N keys mean N synchronous writes and N change
    // callbacks; with UUID, rotation and device V5 stored, two commits run, getRotation falls back
    // to landscape again and deviceModel emits "{}".
    for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
      // Keeping the UUID lets a later DeviceUuid resolution in a fresh process read the same id
      // instead of deriving or generating one.
      if (!PREF_KEY_UUID.equals(entry.getKey())) {
        prefs.edit().remove(entry.getKey()).commit();
      }
    }
  }

  public boolean isGoogleTrendLoaded() {
    return prefs.getBoolean(PREF_KEY_GOOGLE_TREND_LOADED, false);
  }

  public void setApiTimeout(int timeout) {
    prefs.edit().putInt(PREF_KEY_API_TIMEOUT, timeout).apply();
  }

  public boolean isEsper() {
    return prefs.getBoolean(PREF_KEY_IS_ESPER, false);
  }

  public void setAiPreview(boolean value) {
    prefs.edit().putBoolean(PREF_KEY_AI_PREVIEW, value).apply();
  }

  public boolean isKeepAwake() {
    // The fallback is AppUtils.isLegacyTvMode(), evaluated on each read until a value is stored.
    return prefs.getBoolean(PREF_KEY_KEEP_AWAKE, AppUtils.isLegacyTvMode());
  }

  public void setAutoRecover(boolean flag) {
    prefs.edit().putBoolean(PREF_KEY_AUTO_RECOVER, flag).apply();
  }

  public boolean isKeepOnTop() {
    // Stored flag first, else a boolean resource read through the App singleton on each call.
    return prefs.getBoolean(PREF_KEY_KEEP_ON_TOP,
        App.getInstance().getApplicationContext().getResources().getBoolean(BoolIds.default_keep_on_top));
  }

  public void setAutoUpdate(String dateTime) {
    prefs.edit().putString(PREF_KEY_AUTO_UPDATE, dateTime).apply();
  }

  public int getKeepOnTopTimeout() {
    // 2 when unset; the setter stores any int.
    return prefs.getInt(PREF_KEY_KEEP_ON_TOP_TIMEOUT, 2);
  }

  public void setBackgroundMusicPriority(boolean flag) {
    prefs.edit().putBoolean(PREF_BACKGROUND_MUSIC_PRIORITY, flag).apply();
  }

  public long getDayLastCheck() {
    return prefs.getLong(PREF_KEY_DAY_LAST_CHECK, 0);
  }

  public void setDayRestartHour(String dateTime) {
    prefs.edit().putString(PREF_KEY_DAY_RESTART_HOUR, dateTime).apply();
  }

  public long getDayLastCheckCall() {
    return prefs.getLong(PREF_KEY_DAY_LAST_CHECK_CALL, 0);
  }

  public void setForceRestartDuration(String dateTime) {
    prefs.edit().putString(PREF_KEY_FORCE_RESTART_DURATION, dateTime).apply();
  }

  public long getDayLastHeartbeat() {
    return prefs.getLong(PREF_KEY_DAY_LAST_HEARTBEAT, 0);
  }

  public void setGoogleTrendLoaded(boolean flag) {
    prefs.edit().putBoolean(PREF_KEY_GOOGLE_TREND_LOADED, flag).apply();
  }

  public boolean isTouchLocked() {
    // false until set, like the simulate-touch, debug-mode, first-time and system-player flags.
    return prefs.getBoolean(PREF_KEY_TOUCH_LOCKED, false);
  }

  public void setTouchLocked(boolean flag) {
    prefs.edit().putBoolean(PREF_KEY_TOUCH_LOCKED, flag).apply();
  }

  public boolean isPlayAllVideosNow() {
    return prefs.getBoolean(PREF_KEY_PLAY_ALL_VIDEOS_NOW, false);
  }

  public void setPlayAllVideosNow(boolean flag) {
    prefs.edit().putBoolean(PREF_KEY_PLAY_ALL_VIDEOS_NOW, flag).apply();
  }

  public boolean isUseSystemPlayer() {
    return prefs.getBoolean(PREF_KEY_USE_SYSTEM_PLAYER, false);
  }

  public void setUseSystemPlayer(boolean flag) {
    prefs.edit().putBoolean(PREF_KEY_USE_SYSTEM_PLAYER, flag).apply();
  }

  /**
   * The player's own switch over the device's proof-of-play feature: on until turned off.
   */
  public boolean isProofOfPlay() {
    return prefs.getBoolean(PREF_KEY_PROOF_OF_PLAY, true);
  }

  public void setProofOfPlay(boolean flag) {
    prefs.edit().putBoolean(PREF_KEY_PROOF_OF_PLAY, flag).apply();
  }

  /**
   * The device key as AesCipherUtil encrypted it; null when none was saved.
   */
  public String getEncryptedDeviceKey() {
    return prefs.getString(PREF_KEY_DEVICE_KEY, null);
  }

  public void saveEncryptedDeviceKey(String encrypted) {
    // Stores whatever string it is given; this class neither encrypts nor checks it.
    prefs.edit().putString(PREF_KEY_DEVICE_KEY, encrypted).apply();
  }

  public void setDeviceLoaded(boolean flag) {
    prefs.edit().putBoolean(PREF_KEY_DEVICE_LOADED, flag).apply();
  }

  private static final String PREF_KEY_ANALYTICS_SERVER_URL = "PREF_KEY_ANALYTICS_SERVER_URL";

  /**
   * The server that proof-of-play records are uploaded to.
   */
  public String getAnalyticsServerUrl() {
    // Falls back to a built-in address when none was saved; setAnalyticsServerUrl stores any
    // string as given.
    return prefs.getString(PREF_KEY_ANALYTICS_SERVER_URL, "https://analytics-api.player.example");
  }

  public void setAnalyticsServerUrl(String url) {
    prefs.edit().putString(PREF_KEY_ANALYTICS_SERVER_URL, url).apply();
  }
}
