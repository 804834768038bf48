/*
 * Static helpers for the autoconfig folder: finding it on the storage roots, reading its single
 * .cfg and .csv, applying a Wi-Fi list and consuming the first code in the csv. Each reader looks
 * the folder up again through findAutoConfigDir, so a folder that has gone yields null. Only
 * visible regular files with a case-sensitive .cfg or .csv suffix count.
 */
package com.melrizo.player.util.provisioning;

import android.content.Context;
import android.text.TextUtils;

import com.melrizo.player.util.AesCipherUtil;
import com.melrizo.player.util.ByteFormatUtil;
import com.melrizo.player.util.WifiUtils;
import com.melrizo.player.vo.ProvisioningCfg;
import com.melrizo.player.vo.ProvisioningWifi;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import com.google.gson.Gson;

public abstract class ProvisioningFiles {
    /**
     * Expects ProvisioningWifi elements in the raw list; any other type fails the cast. With
     * replace, saved networks are cleared before any is added.
     */
    public static void applyWifiConfig(Context context, List list, boolean replace) {
        if (replace) {
            WifiUtils.clearWifiConfigs(context);
        }
        boolean replaced = false;
        for (Object obj : list) {
            ProvisioningWifi wifiVo = (ProvisioningWifi) obj;
            // SSID and key are wrapped in double quotes, e.g. Office becomes "Office"; a null key
            // stays null instead of becoming the quoted text "null".
            String wifiSsid = String.format("\"%s\"", wifiVo.ssid);
            String wifiPsk = wifiVo.psk;
            if (wifiPsk != null) {
                wifiPsk = String.format("\"%s\"", wifiPsk);
            }
            WifiUtils.WifiConfig wifiConfig = new WifiUtils.WifiConfig(
                    wifiSsid,
                    wifiVo.security,
                    wifiVo.hidden,
                    wifiPsk);

            // only the first network replaces the existing configuration
            boolean isReplace = false;
            if (replace && !replaced) {
                isReplace = true;
            }
            WifiUtils.addWifiConfig(context, wifiConfig, isReplace);
            if (isReplace) {
                replaced = true;
            }
        }
    }

    public static File findAutoConfigDir(Context context) {
        // Roots are searched in list order, looking only at their direct children; the first
        // directory named exactly "autoconfig" wins.
        List<File> dirs = ByteFormatUtil.getStorageRoots(context, false);
        if (dirs != null && dirs.size() > 0) {
            for (File file : dirs) {
                File dir = ByteFormatUtil.resolveDir(file);
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    int length = files.length;
                    for (int i = 0; i < length; i++) {
                        File file2 = files[i];
                        if (file2 != null && file2.isDirectory() && "autoconfig".equals(file2.getName())) {
                            return file2;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static String readCsvConfig(Context context) throws ProvisioningController.MoreThanCsvEx {
        File autoConfigDir = findAutoConfigDir(context);
        if (autoConfigDir == null) {
            return null;
        }
        File[] filteredFiles = autoConfigDir.listFiles();
        if (filteredFiles == null || filteredFiles.length <= 0) {
            return null;
        }
        File fileToRead = null;
        String content = null;
        for (File autoConfigFile : filteredFiles) {
            if (autoConfigFile != null && !autoConfigFile.isHidden() && !autoConfigFile.isDirectory()) {
                if (autoConfigFile.getName().endsWith(".csv")) {
                    // A second match throws even though the first file was already read, so a
                    // folder with two csv files yields no content at all.
                    if (fileToRead != null) {
                        throw new ProvisioningController.MoreThanCsvEx();
                    }
                    content = readCsvText(autoConfigFile);
                    fileToRead = autoConfigFile;
                }
            }
        }
        return content;
    }

    public static ProvisioningCfg readCfgConfig(Context context) throws ProvisioningController.MoreThanCfgEx {
        File autoConfigDir = findAutoConfigDir(context);
        if (autoConfigDir == null) {
            return null;
        }
        File[] filteredFiles = autoConfigDir.listFiles();
        if (filteredFiles == null || filteredFiles.length <= 0) {
            return null;
        }
        File fileToRead = null;
        ProvisioningCfg cfg = null;
        for (File autoConfigFile : filteredFiles) {
            if (autoConfigFile != null && !autoConfigFile.isHidden() && !autoConfigFile.isDirectory()) {
                if (autoConfigFile.getName().endsWith(".cfg")) {
                    // Same rule for cfg files: two of them abort the read.
                    if (fileToRead != null) {
                        throw new ProvisioningController.MoreThanCfgEx();
                    }
                    // A cfg that cannot be read or decrypted gives null without an exception,
                    // which runProvisioning treats as no cfg.
                    cfg = parseCfgFile(autoConfigFile);
                    fileToRead = autoConfigFile;
                }
            }
        }
        return cfg;
    }

    private static ProvisioningCfg parseCfgFile(File autoConfigFile) {
        String autoConfigFileContent;
        Gson autoConfigGson = new Gson();
        ProvisioningCfg ret = null;
        autoConfigFileContent = ByteFormatUtil.readFileText(autoConfigFile);
        if (autoConfigFileContent != null) {
            try {
                // The file is a JSON object whose "data" string is decrypted and the result parsed
                // by Gson; a missing field gives optString's empty string, and any failure is
                // printed and leaves null.
                JSONObject encSettings = new JSONObject(autoConfigFileContent);
                ret = autoConfigGson.fromJson(
                        AesCipherUtil.decryptProvisioning(encSettings.optString("data")),
                        ProvisioningCfg.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    private static String readCsvText(File autoConfigFile) {
        return ByteFormatUtil.readFileText(autoConfigFile);
    }

    public static void processFirstCsv(final Context context) {
        File dir = ProvisioningFiles.findAutoConfigDir(context);
        if (dir == null) {
            return;
        }

        // Takes the first visible .csv in listFiles order, which File does not guarantee;
        // readCsvConfig rejects folders with two, so normally only one is present.
        final File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            File[] array;
            for (int length = (array = files).length, i = 0; i < length; ++i) {
                File autoConfigFile = array[i];
                if (autoConfigFile != null && !autoConfigFile.isHidden() && !autoConfigFile.isDirectory()) {
                    if (autoConfigFile.getName().endsWith(".csv")) {
                        handleCsvFile(autoConfigFile);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The first code of the csv is used up: its line is removed, so the next device provisioned
     * from the same card takes the next code.
     */
    private static void handleCsvFile(final File autoConfigFile) {
        String text = ByteFormatUtil.readFileText(autoConfigFile);
        if (text == null) {
            return;
        }
        // Splits on LF or CRLF, and split drops trailing empty strings. E.g. "\nA1\r\nB2\n" gives
        // ["", "A1", "B2"]; removing A1 writes "\nB2", so leading blank lines stay, endings become
        // LF and the final newline is dropped. A file of only blank lines loses no line.
        List<String> lines = new ArrayList<>(Arrays.asList(text.split("\\r?\\n")));
        for (int i = 0; i < lines.size(); i++) {
            if (!lines.get(i).trim().isEmpty()) {
                lines.remove(i);
                break;
            }
        }
        try (FileWriter writer = new FileWriter(autoConfigFile)) {
            writer.write(TextUtils.join("\n", lines));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
