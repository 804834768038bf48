package usage;

import api.ApiService;

import app.device.AppPreferences;

import com.google.gson.Gson;
import com.melrizo.player.util.Logger;
import com.melrizo.player.util.SignatureUtil;
import com.melrizo.player.vo.Device;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Proof of play: while the device's feature turns it on and the player's own switch (on until
 * turned off in the settings drawer) leaves it on, the slides shown are recorded and uploaded for
 * the device, each at once in real-time mode, else in batches every proofOfPlayInterval minutes.
 */
public class UsageTracker {
  private final ApiService schedulers;
  private final OkHttpClient client = new OkHttpClient();
  private final Gson gson = new Gson();
  private final List<UsageRecord> pending = new ArrayList<>();
  private String sessionId;
  private String deviceId;
  private boolean enabled;
  private boolean switchedOn;
  private boolean realTime;
  private long intervalMinutes;
  private Disposable uploadTimer;

  public UsageTracker(ApiService schedulers, AppPreferences preferences) {
    this.schedulers = schedulers;
    this.switchedOn = preferences.isProofOfPlay();
  }

  public synchronized boolean isEnabled() {
    return enabled && switchedOn;
  }

  /**
   * The player's switch, from the settings drawer.
   */
  public synchronized void setSwitchedOn(boolean on) {
    switchedOn = on;
  }

  public synchronized void trackDevice(String sessionId, Device device) {
    this.sessionId = sessionId;
    this.deviceId = device._id;
    boolean on = device.feature != null && device.feature.proofOfPlay;
    boolean onlyNow = on && device.feature.proofOfPlayRealTime;
    long minutes = on ? Math.max(1, device.feature.proofOfPlayInterval) : 0;
    // A device applied again with the same settings keeps the running timer.
    if (on == enabled && onlyNow == realTime && minutes == intervalMinutes) return;
    enabled = on;
    realTime = onlyNow;
    intervalMinutes = minutes;
    stopTimer();
    if (on && !onlyNow) {
      uploadTimer = Observable.interval(minutes, minutes, TimeUnit.MINUTES, schedulers.io())
          .subscribe(tick -> upload());
    }
  }

  public synchronized void endSession(String sessionId) {
    if (!sessionId.equals(this.sessionId)) return;
    stopTimer();
    enabled = false;
    intervalMinutes = 0;
    this.sessionId = null;
    schedulers.io().scheduleDirect(this::upload);
  }

  public synchronized void record(UsageRecord record) {
    if (!isEnabled()) return;
    pending.add(record);
    if (realTime) schedulers.io().scheduleDirect(this::upload);
  }

  private void stopTimer() {
    if (uploadTimer != null) {
      uploadTimer.dispose();
      uploadTimer = null;
    }
  }

  /**
   * Sends what is pending; on failure the records stay for the next upload.
   */
  private void upload() {
    List<UsageRecord> batch;
    String device;
    synchronized (this) {
      if (pending.isEmpty() || deviceId == null) return;
      batch = new ArrayList<>(pending);
      pending.clear();
      device = deviceId;
    }
    try {
      Request request = new Request.Builder()
          .url(SignatureUtil.analyticsUploadUrl(device))
          .post(RequestBody.create(MediaType.get("application/json"), gson.toJson(batch)))
          .build();
      try (Response response = client.newCall(request).execute()) {
        if (!response.isSuccessful()) throw new Exception("HTTP " + response.code());
      }
    } catch (Exception e) {
      synchronized (this) {
        pending.addAll(0, batch);
      }
      Logger.log("UsageTracker::upload failed: " + e.getMessage());
    }
  }
}
