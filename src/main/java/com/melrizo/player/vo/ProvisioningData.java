package com.melrizo.player.vo;

import android.text.TextUtils;

/**
 * One provisioning run from a storage card: the pairing code from the csv (the first code in
 * it), the cfg, what was changed on the device, and whether the run finished. Saved as JSON so a
 * run survives the restarts it causes.
 */
public class ProvisioningData {
    public String pairingCode;
    public ProvisioningCfg provisioningCfg;
    public UpdateDevice updateDevice;
    public boolean isFinished;

    public ProvisioningData(String csvContent, ProvisioningCfg provisioningCfg) {
        this.pairingCode = firstCode(csvContent);
        this.provisioningCfg = provisioningCfg;
    }

    /**
     * The first non-empty field of the first non-empty line.
     */
    private static String firstCode(String csvContent) {
        if (csvContent != null) {
            for (String line : csvContent.split("\\r?\\n")) {
                String code = line.split(",")[0].trim();
                if (!TextUtils.isEmpty(code)) {
                    return code;
                }
            }
        }
        return null;
    }

    /**
     * A finished run has nothing left to do. Otherwise there must be a cfg, or a pairing code for
     * a device that is not paired yet.
     */
    public boolean isValid(boolean isPaired) {
        if (isFinished) {
            return false;
        }
        return provisioningCfg != null || (!isPaired && !TextUtils.isEmpty(pairingCode));
    }

    /**
     * The device settings a run changed, for the summary and the restart decision.
     */
    public static class UpdateDevice {
        public String timeZone;
        public boolean isAddWifi;
        public boolean isReplaceWifi;

        public void setTimeZone(String timeZone) {
            this.timeZone = timeZone;
        }

        public void setWifi(boolean replace) {
            isReplaceWifi = replace;
            isAddWifi = !replace;
        }

        public boolean isUpdate() {
            return !TextUtils.isEmpty(timeZone) || isAddWifi || isReplaceWifi;
        }
    }
}
