/*
 * Reads and writes app settings as Gson JSON through AppPreferences. The getters parse on each
 * call and return null when the stored string is empty, except the auto-update rule, which falls
 * back to its default. Device saves and the full clear are deferred Rx sources that do nothing
 * until they are subscribed to, while the other saves write at once. observeDevice maps the device
 * stream of the preferences to parsed records.
 */
package store;

import android.text.TextUtils;

import app.device.AppPreferences;

import com.google.gson.Gson;
import com.melrizo.player.vo.AutoUpdate;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceRequest;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

/**
 * Local store of the device record, its config, the pairing request, the orientation and the
 * auto-update rule, kept as JSON in AppPreferences.
 */
public class AutoUpdateStore {
  private final AppPreferences preferences;
  private final Gson gson = new Gson();

  public AutoUpdateStore(AppPreferences preferences) {
    this.preferences = preferences;
  }

  public AutoUpdate getAutoUpdate() {
    AutoUpdate autoUpdate = fromJson(preferences.getAutoUpdate(), AutoUpdate.class);
    // A stored rule wins; with none stored, AutoUpdate.autoUpdateDefault() supplies one.
    return autoUpdate != null ? autoUpdate : AutoUpdate.autoUpdateDefault();
  }

  public void saveAutoUpdate(AutoUpdate autoUpdate) {
    preferences.setAutoUpdate(gson.toJson(autoUpdate));
  }

  public Device getDevice() {
    return fromJson(preferences.getDeviceV5(), Device.class);
  }

  public Single<Device> saveDevice(Device device) {
    // fromCallable delays the write until subscription and then emits the same device, so callers
    // can chain on it; an exception thrown by the write goes to onError.
    return Single.fromCallable(() -> {
      preferences.setDeviceV5(gson.toJson(device));
      return device;
    });
  }

  /**
   * Emits the stored device now and after every save; an empty record ("{}") is a device too.
   */
  public Observable<Device> observeDevice() {
    // Each emitted string is parsed again, so every emission gives subscribers a new Device
    // object.
    return preferences.getDeviceModel().map(json -> gson.fromJson(json, Device.class));
  }

  public DeviceConfig getDeviceConfig() {
    return fromJson(preferences.getDeviceConfig(), DeviceConfig.class);
  }

  public void saveDeviceConfig(DeviceConfig config) {
    preferences.setDeviceConfig(gson.toJson(config));
  }

  public DeviceRequest getDeviceRequest() {
    return fromJson(preferences.getDeviceRequest(), DeviceRequest.class);
  }

  public void saveDeviceRequest(DeviceRequest request) {
    preferences.setDeviceRequest(gson.toJson(request));
  }

  public String getOrientation() {
    return preferences.getRotation();
  }

  public void saveOrientation(String orientation) {
    preferences.setRotation(orientation);
  }

  /**
   * Drops everything stored but the device UUID.
   */
  public Completable clearAll() {
    // The clear runs on subscription, not when clearAll is called.
    return Completable.fromAction(preferences::clearAllExceptUuid);
  }

  private <T> T fromJson(String json, Class<T> type) {
    // A null or empty string means nothing is stored and gives null without parsing.
    return TextUtils.isEmpty(json) ? null : gson.fromJson(json, type);
  }
}
