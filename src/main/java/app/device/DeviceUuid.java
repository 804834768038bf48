package app.device;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceUuid {

  private static volatile UUID uuid;

  // Resolved once per process: the stored value, else one derived from the device id, else a random one.
  public DeviceUuid(Context context, AppPreferences prefs) {
    // Double-checked under the class lock so concurrent constructors settle on one shared value;
    // volatile makes the published value visible to the unlocked first check.
    if (uuid == null) {
      synchronized (DeviceUuid.class) {
        if (uuid == null) {
          String uuidStr = prefs.getUuid();
          UUID u;
          if (uuidStr != null) {
            // A stored string that is not a valid UUID makes fromString throw out of the
            // constructor.
            u = UUID.fromString(uuidStr);
          } else {
            String deviceId = readDeviceId(context);
            if (!TextUtils.isEmpty(deviceId)) {
              // A name-based UUID, so the same device id always yields the same value.
              u = UUID.nameUUIDFromBytes(deviceId.getBytes(StandardCharsets.UTF_8));
            } else {
              u = UUID.randomUUID();
            }
          }
          uuid = u;
          prefs.setUuid(uuid.toString());
        }
      }
    }
  }

  private String readDeviceId(Context context) {
    String id = null;
    try {
      id = Settings.Secure.getString(context.getContentResolver(),
          Settings.Secure.ANDROID_ID);
      // This ANDROID_ID value is replaced by the telephony device id.
      if ("9774d56d682e549c".equals(id)) {
        id = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        id = tm.getDeviceId();
      }
    } catch (Exception e) {
      // A failure before ANDROID_ID is read, or while reading the telephony device id, returns
      // null.
      e.printStackTrace();
    }
    return id;
  }

  public UUID getUuid() {
    return uuid;
  }
}
