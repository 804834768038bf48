/*
 * Answers broadcast intents by their action. Device-info and player-info requests are answered
 * through DeviceCommandSender with data from the app's autoUpdateStore. The two admin actions set
 * the admin-connected state in adminConnectionManager under 1 or 2. The auto-update action
 * switches the stored schedule between off and default and re-enqueues the update worker. Any
 * other action is only logged.
 */
package com.melrizo.player.receiver;

import AppResources.BoolIds;

import store.AutoUpdateStore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrizo.player.App;
import com.melrizo.player.data.updater.UpdateAppWorker;
import com.melrizo.player.util.AutoPairUtils;
import com.melrizo.player.util.DeviceCommandSender;
import com.melrizo.player.util.Logger;
import com.melrizo.player.util.provisioning.ProvisioningFiles;
import com.melrizo.player.vo.AutoUpdate;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceRequest;

public class MelrizoCommunicationReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // A null intent is ignored before its action is read.
    if (intent == null) return;

    String action = intent.getAction();
    Logger.log("MelrizoCommunicationReceiver::onReceive " + action);

    if ("com.melrizo.action.REQUEST_DEVICE".equals(action)) {
      handleRequestDevice(context);
    } else if ("com.melrizo.action.OPTISIGN_PLAYER".equals(action)) {
      handleOptisignPlayer(context);
    } else if ("com.melrizo.action.CONNECT_WIFI_ADMIN".equals(action)) {
      // A missing extra reads as false, so it marks the admin as not connected.
      boolean adminConnected = intent.getBooleanExtra("adminConnected", false);
      App.getInstance().adminConnectionManager
              .setAdminConnected(1, adminConnected);
    } else if ("com.melrizo.action.SETUP_DEVICE_ADMIN".equals(action)) {
      boolean adminConnected = intent.getBooleanExtra("adminConnected", false);
      App.getInstance().adminConnectionManager
              .setAdminConnected(2, adminConnected);
    } else if ("com.melrizo.action.AUTO_UPDATE".equals(action)) {
      // A missing "disable" extra means enabling.
      handleAutoUpdate(context, intent.getBooleanExtra("disable", false));
    }
  }

  private void handleAutoUpdate(Context context, boolean disable) {
    Logger.log("MelrizoCommunicationReceiver::handleAutoUpdate disable: " + disable);
    AutoUpdateStore autoUpdateStore = App.getInstance().autoUpdateStore;
    AutoUpdate currentAutoUpdate = autoUpdateStore.getAutoUpdate();

    // Acts only when the requested state differs. A repeated enable therefore keeps a custom
    // schedule, such as a daily type 1, instead of resetting it to the default.
    if (currentAutoUpdate.isOff() != disable) {
      //update
      AutoUpdate newAutoUpdate = disable ? AutoUpdate.autoUpdateOff() : AutoUpdate.autoUpdateDefault();
      autoUpdateStore.saveAutoUpdate(newAutoUpdate);
      // With the off schedule, enqueueUpdate cancels the worker. With the default, it replaces any
      // pending run.
      UpdateAppWorker.enqueueUpdate(context, newAutoUpdate);
    }
  }

  /**
   * Device info is always sent. The setup command goes out only on kiosk-only builds, before
   * config or timezone is done, and when no auto-config directory is found.
   */
  private void handleRequestDevice(Context context) {
    //send back device info
    DeviceCommandSender.sendDeviceInfo(context,
            App.getInstance().autoUpdateStore.getDeviceRequest(),
            App.getInstance().autoUpdateStore.getDevice());

    //kiosk display screen only
    if (context.getResources().getBoolean(BoolIds.kiosk_display_screen_only) && !AutoPairUtils.isConfigOrTimezoneDone()) {
      if (ProvisioningFiles.findAutoConfigDir(context) == null) // Don't send for provisioning process
        DeviceCommandSender.sendSetup(context);
    }
  }

  private void handleOptisignPlayer(Context context) {
    DeviceRequest request = App.getInstance().autoUpdateStore.getDeviceRequest();
    Device device = App.getInstance().autoUpdateStore.getDevice();
    // Player info goes out only when both a request and a device are stored.
    if (request != null && device != null)
      DeviceCommandSender.sendPlayerInfo(context, request, device);
  }
}
