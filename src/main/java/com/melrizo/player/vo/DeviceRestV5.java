package com.melrizo.player.vo;

import android.text.TextUtils;

import w3.c_2;

public class DeviceRestV5 {
    @c_2("data")
    public DeviceRest data;
    @c_2("flag")
    public boolean flag;
    @c_2("lastUpdatedDate")
    public String lastUpdatedDate;

    /**
     * Returns a blank Device unless flag is true and data has a non-empty _id. The outer
     * lastUpdatedDate replaces the one copied from data.
     */
    public Device convertToDevice() {
        Device device;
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
