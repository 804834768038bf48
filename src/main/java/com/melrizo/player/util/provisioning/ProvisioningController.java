/*
 * Drives device provisioning from an autoconfig folder on storage. update or onMediaMounted
 * remember the pairing code and start a one-shot 4 second timer; when it fires, runProvisioning
 * runs on the io scheduler and either resumes a ProvisioningData saved in deviceStore or builds
 * one from the folder's cfg and csv files. applyProvisioning then applies time zone and Wi-Fi,
 * restarting the app when buildUpdateDevice reports an update and resuming afterwards from the
 * saved state. It then pushes pairing or config to the server, shows a summary and reboots.
 * Progress text and completion reach the Callback through showMessageDelayed.
 */
package com.melrizo.player.util.provisioning;

import AppResources.StringIds;

import app.device.AppPreferences;

import android.content.Context;
import android.text.TextUtils;

import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.util.AddressFormatter;
import com.melrizo.player.util.AppUtils;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.SystemControl;
import com.melrizo.player.vo.AutoPairData;
import com.melrizo.player.vo.DeviceRest;
import com.melrizo.player.vo.ProvisioningCfg;
import com.melrizo.player.vo.ProvisioningData;
import com.melrizo.player.vo.ProvisioningWifi;

import api.ApiService;

import store.AutoUpdateStore;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

public class ProvisioningController {
    /**
     * Seconds the duplicate-file error messages stay up before onComplete is called.
     */
    private static final int MSG_DURATION = 10;

    private final Context context;
    private final ApiService schedulers;
    private final AppPreferences deviceStore;
    private final AutoUpdateStore deviceService;
    private final RequestProxy requestProxy;
    private final Callback callback;
    private final Gson gson = new Gson();

    /**
     * One-shot provisioning timer; it is kept after firing and only set back to null by stop(), so
     * update treats any non-null value as already scheduled.
     */
    private Disposable pollingSubscription;
    private Disposable messageSubscription;
    /**
     * Last code and paired flag given to update, reused by onMediaMounted and cleared by stop().
     */
    private String pendingCode;
    private boolean pendingPaired;

    public interface Callback {
        void showMessage(String msg, boolean success);
        void onComplete();
    }

    /**
     * Thrown by ProvisioningFiles when the autoconfig folder holds more than one visible .csv or
     * .cfg file.
     */
    public static class MoreThanCsvEx extends Exception {}
    public static class MoreThanCfgEx extends Exception {}

    public ProvisioningController(Context context,
                                  ApiService schedulers,
                                  AppPreferences deviceStore,
                                  AutoUpdateStore deviceService,
                                  RequestProxy requestProxy,
                                  Callback callback) {
        this.context = context;
        this.schedulers = schedulers;
        this.deviceStore = deviceStore;
        this.deviceService = deviceService;
        this.requestProxy = requestProxy;
        this.callback = callback;
    }

    /**
     * Retries with the remembered code when storage appears, for the case where update found no
     * autoconfig folder; does nothing after stop() or before any update.
     */
    public void onMediaMounted() {
        String code = pendingCode;
        if (!TextUtils.isEmpty(code)) {
            scheduleProvisioning(code, pendingPaired);
        }
    }

    public void update(String pairingCode, boolean isPaired) {
        if (TextUtils.isEmpty(pairingCode)) {
            return;
        }
        // Once a timer exists, later calls only reschedule when the paired flag changes, and a new
        // code with the same flag is not stored. Without a folder no timer is created, so every
        // call checks the folder again.
        if (pollingSubscription == null || isPaired != pendingPaired) {
            // The code is stored even when no autoconfig folder exists, so onMediaMounted can
            // schedule later without checking the folder again.
            pendingCode = pairingCode;
            pendingPaired = isPaired;
            File autoConfigDir = ProvisioningFiles.findAutoConfigDir(context);
            if (autoConfigDir != null) {
                scheduleProvisioning(pairingCode, isPaired);
            }
        }
    }

    /**
     * After this, onMediaMounted does nothing and the next update schedules again because the
     * timer is null.
     */
    public void stop() {
        pendingCode = null;
        pendingPaired = false;
        if (pollingSubscription != null) {
            pollingSubscription.dispose();
            pollingSubscription = null;
        }
    }

    private void pushProvisioningData(String pairingCode, boolean isPaired, ProvisioningData data) {
        try {
            // An unpaired device whose data carries a pairing code pairs itself: autoPair blocks
            // on the network, the returned device is stored and the first csv line is consumed.
            // The cfg is not provisioned in this branch, and a null response does nothing further.
            if (!isPaired && !TextUtils.isEmpty(data.pairingCode)) {
                AutoPairData autoPairData = AutoPairData.generate(pairingCode, data.pairingCode);
                DeviceRest deviceUpdate = this.requestProxy.autoPair(autoPairData).blockingGet();
                if (deviceUpdate != null) {
                    this.deviceService.saveDeviceRequest(deviceUpdate.convertToDeviceRequest());
                    ProvisioningFiles.processFirstCsv(this.context);
                    return;
                }
                return;
            }

            ProvisioningCfg provisioningCfg = data.provisioningCfg;
            // A paired device only gets its server config replaced when actionIfPaired is
            // "replaceAllConfig"; "replaceWifi" alone leaves it untouched.
            if (provisioningCfg != null && (!isPaired || "replaceAllConfig".equals(provisioningCfg.actionIfPaired))) {
                this.requestProxy.provision(pairingCode, data.provisioningCfg.getDataToUpdate()).blockingGet();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    private void runProvisioning(String pairingCode, boolean isPaired) {
        ProvisioningCfg cfg;
        // Saved state from before an app restart takes priority over the folder; invalid saved
        // state is cleared and this run ends without reading the folder.
        ProvisioningData data = loadSavedData();
        if (data != null) {
            if (data.isValid(isPaired)) {
                applyProvisioning(pairingCode, isPaired, data, 1);
                return;
            } else {
                clearSavedData();
                return;
            }
        }

        try {
            String csvContent = null;
            cfg = ProvisioningFiles.readCfgConfig(context);
            // The csv of pairing codes is only read for unpaired devices, so a paired device gets
            // data only from a cfg.
            if (!isPaired) {
                csvContent = ProvisioningFiles.readCsvConfig(context);
            }
            if (cfg != null) {
                data = new ProvisioningData(csvContent, cfg);
            } else if (!TextUtils.isEmpty(csvContent)) {
                data = new ProvisioningData(csvContent, null);
            }

            if (data != null && data.isValid(isPaired)) {
                applyProvisioning(pairingCode, isPaired, data, 0);
            }
        } catch (MoreThanCfgEx e2) {
            showMessageDelayed(context.getString(StringIds.MULTIPLE_CFG_FILES), false, MSG_DURATION);
        } catch (MoreThanCsvEx e3) {
            showMessageDelayed(context.getString(StringIds.MULTIPLE_CSV_FILES), false, MSG_DURATION);
        }
    }

    private void pollProvisioningData(String pairingCode, boolean isPaired, Long tick) {
        runProvisioning(pairingCode, isPaired);
    }

    private void scheduleProvisioning(final String pairingCode, final boolean isPaired) {
        if (pollingSubscription != null) {
            pollingSubscription.dispose();
        }
        // Single.timer emits once after 4 s; observeOn moves the blocking work, network calls and
        // Thread.sleep, onto the io scheduler.
        pollingSubscription = Single.timer(4000L, TimeUnit.MILLISECONDS)
                .observeOn(schedulers.io())
                .subscribe(tick -> pollProvisioningData(pairingCode, isPaired, tick),
                        throwable -> throwable.printStackTrace());
    }

    // mode 0: data just read from the autoconfig folder, 1: resumed from the saved state
    private void applyProvisioning(String pairingCode, boolean isPaired, ProvisioningData data, int mode) {
        String address;
        try {
            // Either a configured address or a cfg is needed to start; with neither, saved state
            // is cleared and the failure message shown.
            if (AddressFormatter.isConfigured() || data.provisioningCfg != null) {
                showMessageDelayed(context.getString(StringIds.PROVISION_STARTED), true, 3);
                // Blocks the io thread for as long as the started message stays up.
                Thread.sleep(3000);
                ProvisioningCfg cfg = data.provisioningCfg;
                // Saved state is only written after buildUpdateDevice has run or after finishing,
                // so a resumed run in mode 1 does not apply time zone and Wi-Fi again.
                if (mode == 0 && cfg != null) {
                    data.updateDevice = buildUpdateDevice(isPaired, cfg);
                    if (data.updateDevice.isUpdate()) {
                        // Saving before the restart lets the next run resume through loadSavedData
                        // with mode 1.
                        saveData(data);
                        Thread.sleep(1000);
                        DeviceUtils.restartApp(context);
                        return;
                    }
                }
                // Checked again because a cfg alone passes the first test; without a configured
                // address the device settings stay applied but nothing is pushed.
                if (AddressFormatter.isConfigured()) {
                    pushProvisioningData(pairingCode, isPaired, data);
                    // If pushProvisioningData throws, this point is not reached and the saved
                    // state stays as it was.
                    data.isFinished = true;
                    saveData(data);
                    showSummary(data);
                    // Waits out the 10 s summary before rebooting.
                    Thread.sleep(10000);
                    SystemControl.rebootDevice(context);
                    return;
                }
                clearSavedData();
                address = context.getString(StringIds.PROVISION_FAILED);
            } else {
                clearSavedData();
                address = context.getString(StringIds.PROVISION_FAILED);
            }
            showMessageDelayed(address, false, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveData(ProvisioningData data) {
        // Null is handed to the store to clear it; loadSavedData treats a null or empty value as
        // no saved state.
        String json = data != null ? gson.toJson(data, ProvisioningData.class) : null;
        deviceStore.setProvisioningProcessing(json);
    }

    private void clearSavedData() {
        saveData(null);
    }

    private ProvisioningData loadSavedData() {
        String provisioningProcessing = deviceStore.getProvisioningProcessing();
        if (!TextUtils.isEmpty(provisioningProcessing)) {
            return gson.fromJson(provisioningProcessing, ProvisioningData.class);
        }
        return null;
    }

    /**
     * Only the newest message keeps its timer, so a message replaced before its time is up never
     * triggers its own onComplete.
     */
    private void showMessageDelayed(String msg, boolean success, int durationSeconds) {
        if (messageSubscription != null) {
            messageSubscription.dispose();
        }
        // Posted to the main thread because this is also called from the io scheduler.
        AppUtils.postOnMainThread(() -> showMessage(msg, success));
        // durationSeconds is given with TimeUnit.SECONDS on the main scheduler;
        // callback.onComplete is reached through this. The previous messageSubscription is handed
        // to dispose() first.
        messageSubscription = Single.timer(durationSeconds, TimeUnit.SECONDS, schedulers.main())
                .subscribe(ticks -> notifyComplete(ticks));
    }

    private void showMessage(String msg, boolean success) {
        callback.showMessage(msg, success);
    }

    private void notifyComplete(Long ignore) {
        callback.onComplete();
    }

    private void showSummary(ProvisioningData data) {
        StringBuilder message = new StringBuilder();
        message.append(context.getString(StringIds.PROVISION_SUMMARY_HEADER));

        // Every detail line, the pairing code included, sits inside this check, so with
        // updateDevice null the summary has only header and footer.
        if (data.updateDevice != null) {
            if (!TextUtils.isEmpty(data.updateDevice.timeZone)) {
                message.append("\n");
                message.append(context.getString(StringIds.TIME_ZONE_FORMAT, data.updateDevice.timeZone));
            }
            if (data.updateDevice.isAddWifi) {
                message.append("\n");
                message.append(context.getString(StringIds.WIFI_FORMAT, "added"));
            }
            if (data.updateDevice.isReplaceWifi) {
                message.append("\n");
                message.append(context.getString(StringIds.WIFI_FORMAT, "replaced"));
            }
            if (!TextUtils.isEmpty(data.pairingCode)) {
                message.append("\n");
                message.append(context.getString(StringIds.PAIRING_CODE_FORMAT, data.pairingCode));
            }
        }

        message.append("\n").append(context.getString(StringIds.PROVISION_SUMMARY_FOOTER));
        showMessageDelayed(message.toString(), true, 10);
    }

    private ProvisioningData.UpdateDevice buildUpdateDevice(boolean isPaired, ProvisioningCfg config) {
        ProvisioningData.UpdateDevice update = new ProvisioningData.UpdateDevice();

        // Time zone follows the same rule as the server push: always when unpaired, and when
        // paired only for "replaceAllConfig".
        if (!isPaired || "replaceAllConfig".equals(config.actionIfPaired)) {
            String tz = config.tz;
            if (!TextUtils.isEmpty(tz)) {
                update.setTimeZone(tz);
                SystemControl.setSystemTimeZone(context, tz);
            }
        }

        List<ProvisioningWifi> wifis = config.wifis;
        if (wifis != null && wifis.size() > 0) {
            // Listed Wi-Fi is always applied, but replaces existing networks only on a paired
            // device with "replaceAllConfig" or "replaceWifi"; for example, an unpaired device
            // given two networks adds both and keeps its old ones.
            boolean replace = isPaired && ("replaceAllConfig".equals(config.actionIfPaired) || "replaceWifi".equals(config.actionIfPaired));
            update.setWifi(replace);
            ProvisioningFiles.applyWifiConfig(context, config.wifis, replace);
        }
        return update;
    }
}
