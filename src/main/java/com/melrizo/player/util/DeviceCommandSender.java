/*
 * Sends broadcasts that all carry this app's package name. The three info methods go through send,
 * which turns the request and the device into JSON with one shared Gson and adds them as string
 * extras. The setup request carries only the package name.
 */
package com.melrizo.player.util;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceRequest;

/**
 * Answers the companion and device-management apps with broadcasts: this device's identity and
 * record, its settings, the player itself, and a request to run the device setup.
 */
public abstract class DeviceCommandSender {
  /**
   * A built Gson can be used from any thread, so one instance serves every call.
   */
  private static final Gson gson = new Gson();

  public static void sendDeviceInfo(Context context, DeviceRequest request, Device device) {
    send(context, "com.melrizo.action.DEVICE_INFO", request, device);
  }

  public static void sendDeviceConfig(Context context, DeviceRequest request, Device device) {
    send(context, "com.melrizo.action.DEVICE_CONFIG", request, device);
  }

  public static void sendPlayerInfo(Context context, DeviceRequest request, Device device) {
    send(context, "com.melrizo.action.PLAYER_INFO", request, device);
  }

  public static void sendSetup(Context context) {
    Logger.log("DeviceCommandSender::sendSetup");
    context.sendBroadcast(new Intent("com.melrizo.action.REQUEST_SETUP")
        .putExtra("packageName", context.getPackageName()));
  }

  /**
   * Request and device travel as JSON strings, so a receiver only has to parse JSON; Gson writes a
   * null argument as the text "null".
   */
  private static void send(Context context, String action, DeviceRequest request, Device device) {
    Logger.log("DeviceCommandSender::send " + action);
    context.sendBroadcast(new Intent(action)
        .putExtra("packageName", context.getPackageName())
        .putExtra("deviceRequest", gson.toJson(request))
        .putExtra("device", gson.toJson(device)));
  }
}
