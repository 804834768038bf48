/*
 * Unwraps the envelope of a device response into a Device that is never null. Flag, data and
 * lastUpdatedDate sit beside each other in the envelope.
 */
package com.melrizo.player.vo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class DeviceRestV5 {
    @SerializedName("data")
    public DeviceRest data;
    @SerializedName("flag")
    public boolean flag;
    @SerializedName("lastUpdatedDate")
    public String lastUpdatedDate;

    public Device convertToDevice() {
        Device device;
        // A real conversion happens only when flag is true, data is present and data._id is
        // non-empty; anything else yields a blank Device. On the real path, the envelope's
        // lastUpdatedDate replaces the one copied from data.
        if (flag && data != null && !TextUtils.isEmpty(data._id)) {
            device = data.convertToDevice();
            device.flag = flag;
            device.lastUpdatedDate = lastUpdatedDate;
        } else {
            device = new Device();
        }
        return device;
    }
}
