/*
 * Holds the server-supplied app configuration as deserialized by Gson, with most intervals
 * arriving as strings and a few as ints. convertToAppConfig copies a subset into an AppConfig,
 * parsing the string intervals to integers only when they are non-empty; other fields are read
 * through getters or public fields. The primary API server addresses are an ApiServerURL object
 * that getApiServerUrlAsString flattens to, and getApiServerUrlFromString rebuilds from, a
 * five-part comma string. Setters store values unchecked, so a malformed interval surfaces only
 * when it is parsed.
 */
package com.melrizo.player.vo;

import android.text.TextUtils;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Device configuration.
 */
public class DeviceConfig {
  @SerializedName("_id")
  private String id;
  @SerializedName("appType")
  private String appType;
  /**
   * Kept as a raw string and only reachable through its getter; convertToAppConfig does not copy
   * it.
   */
  @SerializedName("appConfigPollingInterval")
  private String appConfigPollingInterval;
  @SerializedName("heartbeatInterval")
  private String heartbeatInterval;
  @SerializedName("featuresDefaultWebView")
  private String featuresDefaultWebView;
  @SerializedName("minVersion")
  private String minVersion;
  @SerializedName("minVersionMsg")
  private String minVersionMsg;
  @SerializedName("recommendedVersion")
  private String recommendedVersion;
  @SerializedName("recommendedVersionMsg")
  private String recommendedVersionMsg;
  @SerializedName("apiServerURL")
  private ApiServerURL apiServerURL;
  /**
   * This and minAppForceRestartDuration are stored raw and never parsed in this class.
   */
  @SerializedName("timeOfDayForceRestart")
  private String timeOfDayForceRestart;
  @SerializedName("minAppForceRestartDuration")
  private String minAppForceRestartDuration;
  @SerializedName("longPollingInterval")
  private String longPollingInterval;
  @SerializedName("youtubeLongPollingInterval")
  private String youtubeLongPollingInterval;
  @SerializedName("delayInterval")
  private String delayInterval;
  @SerializedName("scheduleCheckingInterval")
  private String scheduleCheckingInterval;
  /**
   * slideDuration, like extractVideoTimeOut and downloadRetryInterval, is an int, so a key missing
   * from the JSON arrives as 0.
   */
  @SerializedName("slideDuration")
  private int slideDuration;
  @SerializedName("ensurePollingInterval")
  public int ensurePollingInterval;
  @SerializedName("accountStatusCheckInterval")
  private String accountStatusCheckInterval;
  @SerializedName("extractVideoTimeOut")
  private int extractVideoTimeOut;
  @SerializedName("downloadRetryInterval")
  private int downloadRetryInterval;
  /**
   * The server lists and their retry and give-up ints are public fields that convertToAppConfig
   * does not copy.
   */
  @SerializedName("apiServerURLs")
  public List<ApiServer> apis;
  @SerializedName("apiTimeout")
  private int apiTimeout;
  @SerializedName("apiServerURLRetryAfter")
  public int apiServerURLRetryAfter;
  @SerializedName("apiServerURLGiveupAfter")
  public int apiServerURLGiveupAfter;
  @SerializedName("fallbackApiServerURL")
  public String fallbackApiServerURL;
  @SerializedName("wsServerURLs")
  public List<WSServer> wss;
  /**
   * Boxed so that an absent key stays null, and convertToAppConfig passes that null on unchanged.
   */
  @SerializedName("wsEnabled")
  public Boolean wsEnabled;
  @SerializedName("wsServerURLRetryAfter")
  public int wsServerURLRetryAfter;
  @SerializedName("wsServerURLGiveupAfter")
  public int wsServerURLGiveupAfter;
  public PowerByMelriZo powerbyMelriZo;

  /**
   * None of the fields from here to ensureAIPollingInterval is carried into AppConfig.
   */
  public String fileCdnURL;
  public int screenCaptureAppEnsurePollingInterval;
  public int screenCaptureAppPollingInterval;
  public int socketTimeout;
  /**
   * The JSON key starts with uppercase "AI" while the field name does not, so the annotation is
   * what makes it map.
   */
  @SerializedName("AIPollingInterval")
  public int aiPollingInterval;
  public int ensureAIPollingInterval;

  // <one>,<two>,<three>,<beta>,<qa>
  public static ApiServerURL getApiServerUrlFromString(String s) {
    // Splits on commas and requires exactly five parts, otherwise returning an empty ApiServerURL;
    // a null string throws NullPointerException. split drops trailing empty parts, so "a,b,c,d,"
    // has only four parts and is rejected.
    String[] t = s.split(",");
    return t.length == 5 ? new ApiServerURL(t[0], t[1], t[2], t[3], t[4]) : new ApiServerURL();
  }

  public AppConfig convertToAppConfig() {
    // Fields not assigned below keep whatever AppConfig's constructor gives them.
    AppConfig appConfig = new AppConfig();

    appConfig.minVersion = minVersion;
    appConfig.minVersionMsg = minVersionMsg;

    appConfig.recommendedVersion = recommendedVersion;
    appConfig.recommendedVersionMsg = recommendedVersionMsg;
    appConfig.extractVideoTimeOut = extractVideoTimeOut;

    // Each string interval is parsed only when non-empty. A non-numeric value such as "30s" throws
    // NumberFormatException out of the method, and then no AppConfig is returned.
    if (!TextUtils.isEmpty(longPollingInterval))
      appConfig.longPollingInterval = Integer.parseInt(longPollingInterval);

    if (!TextUtils.isEmpty(delayInterval))
      appConfig.delayInterval = Integer.parseInt(delayInterval);

    if (!TextUtils.isEmpty(heartbeatInterval))
      appConfig.heartBeatInterval = Integer.parseInt(heartbeatInterval);

    if (!TextUtils.isEmpty(scheduleCheckingInterval))
      appConfig.scheduleCheckingInterval = Integer.parseInt(scheduleCheckingInterval);

    if (!TextUtils.isEmpty(accountStatusCheckInterval))
      appConfig.accountStatusCheckInterval = Integer.parseInt(accountStatusCheckInterval);

    // The int fields copy directly, so missing keys become 0 in the AppConfig as well.
    appConfig.downloadRetryInterval = downloadRetryInterval;
    appConfig.apiTimeOut = apiTimeout;

    appConfig.ensurePollingInterval = ensurePollingInterval;
    appConfig.wsEnabled = wsEnabled;

    // The same PowerByMelriZo reference is shared with the AppConfig.
    appConfig.powerbyMelriZo = powerbyMelriZo;

    return appConfig;
  }

  public String getAccountStatusCheckInterval() {
    return accountStatusCheckInterval;
  }

  public ApiServerURL getApiServerURL() {
    return apiServerURL;
  }

  public String getApiServerUrlAsString() {
    // The inverse of getApiServerUrlFromString: the five values are joined in the order one, two,
    // three, beta, qa, and a null part becomes the text "null". Without a URL it returns "", which
    // splits into one part and so parses back to an empty ApiServerURL.
    if (apiServerURL != null) {
      return apiServerURL.getOne() + "," + apiServerURL.getTwo() + "," + apiServerURL.getThree() + "," +
          apiServerURL.getBeta() + "," + apiServerURL.getQa();
    }
    return "";
  }

  public int getApiTimeout() {
    return apiTimeout;
  }

  /**
   * Returns the raw string; callers must parse it themselves, as convertToAppConfig does for the
   * intervals it copies.
   */
  public String getAppConfigPollingInterval() {
    return appConfigPollingInterval;
  }

  public String getAppType() {
    return appType;
  }

  public String getDelayInterval() {
    return delayInterval;
  }

  public int getDownloadRetryInterval() {
    return downloadRetryInterval;
  }

  public int getExtractVideoTimeOut() {
    return extractVideoTimeOut;
  }

  public String getFeaturesDefaultWebView() {
    return featuresDefaultWebView;
  }

  public boolean getWebRendererEngine() {
    // Null means false, and any value other than exactly "Native", including "native", means true.
    if (featuresDefaultWebView == null) {
      return false;
    } else {
      return !featuresDefaultWebView.equals("Native");
    }
  }

  public String getHeartbeatInterval() {
    return heartbeatInterval;
  }

  public String getId() {
    return id;
  }

  public String getLongPollingInterval() {
    return longPollingInterval;
  }

  public String getMinAppForceRestartDuration() {
    return minAppForceRestartDuration;
  }

  public String getMinVersion() {
    return minVersion;
  }

  public String getMinVersionMsg() {
    return minVersionMsg;
  }

  public String getRecommendedVersion() {
    return recommendedVersion;
  }

  public String getRecommendedVersionMsg() {
    return recommendedVersionMsg;
  }

  public String getScheduleCheckingInterval() {
    return scheduleCheckingInterval;
  }

  /**
   * slideDuration is exposed only here; convertToAppConfig does not carry it over.
   */
  public int getSlideDuration() {
    return slideDuration;
  }

  public String getTimeOfDayForceRestart() {
    return timeOfDayForceRestart;
  }

  public String getYoutubeLongPollingInterval() {
    return youtubeLongPollingInterval;
  }

  /**
   * Stored unchecked; convertToAppConfig does not copy this interval's raw string. It parses the
   * string and copies the number when non-empty.
   */
  public void setAccountStatusCheckInterval(String accountStatusCheckInterval) {
    this.accountStatusCheckInterval = accountStatusCheckInterval;
  }

  /**
   * Replacing this object changes what getApiServerUrlAsString returns; null makes it return "".
   */
  public void setApiServerURL(ApiServerURL apiServerURL) {
    this.apiServerURL = apiServerURL;
  }

  public void setApiTimeout(int apiTimeout) {
    this.apiTimeout = apiTimeout;
  }

  public void setAppConfigPollingInterval(String appConfigPollingInterval) {
    this.appConfigPollingInterval = appConfigPollingInterval;
  }

  public void setAppType(String appType) {
    this.appType = appType;
  }

  public void setDelayInterval(String delayInterval) {
    this.delayInterval = delayInterval;
  }

  public void setDownloadRetryInterval(int downloadRetryInterval) {
    this.downloadRetryInterval = downloadRetryInterval;
  }

  public void setExtractVideoTimeOut(int extractVideoTimeOut) {
    this.extractVideoTimeOut = extractVideoTimeOut;
  }

  public void setFeaturesDefaultWebView(String featuresDefaultWebView) {
    this.featuresDefaultWebView = featuresDefaultWebView;
  }

  public void setHeartbeatInterval(String heartbeatInterval) {
    this.heartbeatInterval = heartbeatInterval;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setLongPollingInterval(String longPollingInterval) {
    this.longPollingInterval = longPollingInterval;
  }

  public void setMinAppForceRestartDuration(String minAppForceRestartDuration) {
    this.minAppForceRestartDuration = minAppForceRestartDuration;
  }

  public void setMinVersion(String minVersion) {
    this.minVersion = minVersion;
  }

  public void setMinVersionMsg(String minVersionMsg) {
    this.minVersionMsg = minVersionMsg;
  }

  public void setRecommendedVersion(String recommendedVersion) {
    this.recommendedVersion = recommendedVersion;
  }

  public void setRecommendedVersionMsg(String recommendedVersionMsg) {
    this.recommendedVersionMsg = recommendedVersionMsg;
  }

  public void setScheduleCheckingInterval(String scheduleCheckingInterval) {
    this.scheduleCheckingInterval = scheduleCheckingInterval;
  }

  public void setTimeOfDayForceRestart(String timeOfDayForceRestart) {
    this.timeOfDayForceRestart = timeOfDayForceRestart;
  }

  public void setYoutubeLongPollingInterval(String youtubeLongPollingInterval) {
    this.youtubeLongPollingInterval = youtubeLongPollingInterval;
  }

  @Override
  public String toString() {
    // Lists only a subset of fields in a fixed order, with nulls printed as "null". apiServerURL
    // and apis rely on their own toString.
    StringBuilder ss = new StringBuilder();
    ss.append("DeviceConfig{");
    ss.append("appConfigPollingInterval = '");
    ss.append(appConfigPollingInterval);
    ss.append('\'');
    ss.append(",heartbeatInterval = '");
    ss.append(heartbeatInterval);
    ss.append('\'');
    ss.append(",minVersion = '");
    ss.append(minVersion);
    ss.append('\'');
    ss.append(",timeOfDayForceRestart = '");
    ss.append(timeOfDayForceRestart);
    ss.append('\'');
    ss.append(",featuresDefaultWebView = '");
    ss.append(featuresDefaultWebView);
    ss.append('\'');
    ss.append(",longPollingInterval = '");
    ss.append(longPollingInterval);
    ss.append('\'');
    ss.append(",delayInterval = '");
    ss.append(delayInterval);
    ss.append('\'');
    ss.append(",recommendedVersion = '");
    ss.append(recommendedVersion);
    ss.append('\'');
    ss.append(",appType = '");
    ss.append(appType);
    ss.append('\'');
    ss.append(",apiServerURL = '");
    ss.append(apiServerURL);
    ss.append('\'');
    ss.append(",recommendedVersionMsg = '");
    ss.append(recommendedVersionMsg);
    ss.append('\'');
    ss.append(",minAppForceRestartDuration = '");
    ss.append(minAppForceRestartDuration);
    ss.append('\'');
    ss.append(",_id = '");
    ss.append(id);
    ss.append('\'');
    ss.append(",youtubeLongPollingInterval = '");
    ss.append(youtubeLongPollingInterval);
    ss.append('\'');
    ss.append(",minVersionMsg = '");
    ss.append(minVersionMsg);
    ss.append('\'');
    ss.append(",apis = '");
    ss.append(apis);
    ss.append('\'');
    ss.append("}");
    return ss.toString();
  }
}
