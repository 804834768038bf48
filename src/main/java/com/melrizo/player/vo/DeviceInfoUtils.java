/*
 * Builds a Serializable snapshot of a device's identity by combining a DeviceRequest, which
 * supplies the UUID, with a Device, which supplies everything else. Feature flags are copied into
 * a nested FeatureInfoUtils. The Bluetooth name falls back to one of two fixed names, chosen by a
 * boolean resource read through the App instance, whenever the device has no name.
 */
package com.melrizo.player.vo;

import AppResources.DimenIds;

import android.content.Context;
import android.text.TextUtils;

import com.melrizo.player.App;

import java.io.Serializable;

public class DeviceInfoUtils implements Serializable {
    public String _id;
    public String uuid;
    public String accountId;
    public String pairingCode;
    public String localAppVersion;
    public boolean accountStatus;
    public FeatureInfoUtils feature;
    public String bluetoothName;

    /**
     * Both arguments are dereferenced straight away, so neither may be null.
     */
    public static DeviceInfoUtils fromDevice(DeviceRequest deviceRequest, Device device) {
        DeviceInfoUtils info = new DeviceInfoUtils();
        info._id = device._id;
        info.uuid = deviceRequest.UUID;
        info.accountId = device.accountId;
        info.pairingCode = device.pairingCode;
        info.localAppVersion = device.localAppVersion;
        info.accountStatus = device.accountStatus;

        // The result's feature is never null. When device.feature is null, its flags stay false
        // and its intervals stay 0.
        FeatureInfoUtils featureInfoUtils = new FeatureInfoUtils();
        if (device.feature != null) {
            featureInfoUtils.remoteControl = device.feature.remoteControl;
            featureInfoUtils.enableWifiFallback = device.feature.enableWifiFallback;
            featureInfoUtils.wifiFallbackRetryInterval = device.feature.wifiFallbackRetryInterval;
            featureInfoUtils.wifiFallbackMaxRetryDay = device.feature.wifiFallbackMaxRetryDay;
        }
        info.feature = featureInfoUtils;

        // A null or empty deviceName triggers the fallback. That path needs App.getInstance() to
        // return a live context for the resource lookup.
        String bluetoothName = device.deviceName;
        if (TextUtils.isEmpty(bluetoothName)) {
            Context context = App.getInstance();
            // When the leanBack resource is true the name becomes "Android_Player"; otherwise it
            // becomes "MelriZo_Player".
            boolean leanBack = context.getResources().getBoolean(DimenIds.leanBack);
            if (leanBack) {
                bluetoothName = "Android_Player";
            } else {
                bluetoothName = "MelriZo_Player";
            }
        }
        info.bluetoothName = bluetoothName;

        return info;
    }

    @Override
    public String toString() {
        // bluetoothName is not part of this text.
        return "DeviceInfoUtils{" +
                "_id='" + _id + '\'' +
                ", uuid='" + uuid + '\'' +
                ", accountId='" + accountId + '\'' +
                ", pairingCode='" + pairingCode + '\'' +
                ", localAppVersion='" + localAppVersion + '\'' +
                ", accountStatus=" + accountStatus +
                ", feature=" + feature +
                '}';
    }

    /**
     * Holds only the four feature values that fromDevice copies. Its toString prints just
     * remoteControl.
     */
    public static class FeatureInfoUtils implements Serializable {
        public boolean remoteControl;
        public boolean enableWifiFallback;
        public int wifiFallbackRetryInterval;
        public int wifiFallbackMaxRetryDay;

        @Override
        public String toString() {
            return "FeatureInfoUtils{" +
                    "remoteControl=" + remoteControl +
                    '}';
        }
    }
}
