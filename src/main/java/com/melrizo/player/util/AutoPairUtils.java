/*
 * Reads one-time setup data left in storage: a pairing code, a Wi-Fi config and a time zone, each
 * from a file whose name is exactly 21 characters long, located by scanFlashData. Each step
 * records completion as a boolean key ("config", "timezone", "autoPair") in a JSON file,
 * auto_pair.txt, kept in a writable ancestor of the external files dir, so a finished step is
 * skipped on later calls. Both entry points that read the scanned files first require the
 * auto_pair_enabled flag and both storage permissions. A separate encrypted melrizo.txt holds a
 * pairing uuid that is handed back only on a device with the same serial number and MAC address.
 */
package com.melrizo.player.util;

import AppResources.DimenIds;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.melrizo.player.App;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.FlashDataX96;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AutoPairUtils {

    /**
     * Order matters. Once "config" is set the whole method returns early, so the time zone step
     * runs only while the Wi-Fi config is still pending, and an already paired device skips both
     * steps. Errors anywhere are printed and swallowed.
     */
    public static void applyAutoPairConfig() {
        try {
            Context context = App.getInstance().getApplicationContext();
            if (!context.getResources().getBoolean(DimenIds.auto_pair_enabled)) {
                return;
            }

            if (lacksStoragePermission()) {
                return;
            }

            if (hasAutoPairFlag(context, "config")) {
                return;
            }

            Device device = App.getInstance().autoUpdateStore.getDevice();
            if (device != null && device.isPaired()) {
                return;
            }

            FlashDataX96 flashData = scanFlashData(App.getInstance().getApplicationContext());
            // No matching file was found in any scanned folder, so there is nothing to apply.
            if (TextUtils.isEmpty(flashData.getSdcardPath())) {
                return;
            }

            String wifiConfig = null;
            // Try to read config xml file
            if (!TextUtils.isEmpty(flashData.getWifiPath())) {
                String wifiPath = flashData.getWifiPath();
                File file = new File(wifiPath);
                if (file.exists()) {
                    // The content must pass ConfigValidator before it is kept. An invalid or empty
                    // file leaves the "config" flag unset, so a later call tries again.
                    String content = FileCrypto.readConfigFile(wifiPath);
                    if (!TextUtils.isEmpty(content)) {
                        if (ConfigValidator.isValidConfig(context, content)) {
                            // The flag is written here, before applyWifiConfig runs at the end. If
                            // applying throws, later calls still skip the config step.
                            wifiConfig = content;

                            // Mark done
                            setAutoPairFlags(context, "config");
                        }
                    }
                }
            }

            // The time zone is set once. A .stp file without a "timezone" key leaves the flag
            // unset.
            if (!hasAutoPairFlag(context, "timezone")) {
                // Try to read timezone stp file
                JSONObject result = readJsonFile(flashData.getTimeZonePath());
                if (result != null) {
                    if (result.has("timezone")) {
                        String timezone = result.getString("timezone");

                        SystemControl.setSystemTimeZone(context, timezone);
                        setAutoPairFlags(context, "timezone");
                    }
                }

            }

            // Applied last, after the time zone, and only when a valid config was read on this
            // call.
            if (wifiConfig != null) {
                ConfigApplier.applyWifiConfig(context, wifiConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" whenever auto-pairing is off, permissions are missing, a code was already read,
     * or no file is found. The "autoPair" flag is written before the code is taken, so the code is
     * handed out at most once per flag file.
     */
    public static String getPairingCode() {
        String pairingCode = "";
        try {
            Context context = App.getInstance().getApplicationContext();
            if (!context.getResources().getBoolean(DimenIds.auto_pair_enabled)) {
                return pairingCode;
            }

            if (lacksStoragePermission()) {
                return pairingCode;
            }

            if (hasAutoPairFlag(context, "autoPair")) {
                return pairingCode;
            }

            FlashDataX96 flashData = scanFlashData(App.getInstance().getApplicationContext());
            if (TextUtils.isEmpty(flashData.getSdcardPath())) {
                return pairingCode;
            }

            // Try to read pairCode json file
            JSONObject result = readJsonFile(flashData.getPairingCodePath());
            if (result != null) {
                if (result.has("pairingCode")) {
                    // Mark done
                    setAutoPairFlags(context, "autoPair");

                    pairingCode = result.getString("pairingCode");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pairingCode;
    }

    /**
     * Either key being true is enough. A missing or unreadable flag file gives false.
     */
    public static boolean isConfigOrTimezoneDone() {
        try {
            Context context = App.getInstance().getApplicationContext();
            return hasAutoPairFlag(context, "config", "timezone");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Starts from the external files dir, normally .../Android/data/<package>/files, goes up two
     * levels to .../Android/data, then keeps climbing while the folder exists and can't be
     * written. A null or non-directory start is returned as is, and climbing past the root returns
     * null.
     */
    private static File findExternalConfigDir(Context ctx) {
        File root = ctx.getExternalFilesDir(null);
        if (root != null && root.isDirectory()) {
            root = root.getParentFile();
            if (root != null) root = root.getParentFile();

            // Climb up to the nearest writable ancestor
            while (root != null && root.isDirectory() && !root.canWrite()) {
                root = root.getParentFile();
            }
        }
        return root;
    }

    /**
     * Returns the auto_pair.txt path in that folder whether or not the file exists, so
     * setAutoPairFlags can create it. It throws when no usable folder was found, and the flag
     * helpers catch that.
     */
    private static File findAutoPairFile(Context ctx) throws Exception {
        File root = findExternalConfigDir(ctx);
        if (root == null || !root.isDirectory()) {
            throw new Exception("Can't find external dir");
        }

        File[] files = root.listFiles();
        File result = null;
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().equals("auto_pair.txt")) {
                    result = file;
                }
            }
        }

        if (result == null) {
            result = new File(root, "auto_pair.txt");
        }
        return result;
    }

    /**
     * Returns null for an empty path, a missing file or content that isn't JSON. The
     * encrypted_flash_config flag decides whether the text is decrypted before parsing. Only
     * JSONException is caught here, so other failures reach the caller's catch.
     */
    private static JSONObject readJsonFile(String filePath) {
        JSONObject result = null;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (!file.exists()) return null;
            try {
                String content = FileCrypto.readEncryptedFile(filePath);
                final Context ctx = App.getInstance().getApplicationContext();
                if (ctx.getResources().getBoolean(DimenIds.encrypted_flash_config)) {
                    content = FileCrypto.decryptContent(content);
                }
                result = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Looks through each folder from ByteFormatUtil.listCacheDirs for non-hidden names exactly 21
     * characters long, such as a 17-character stem plus ".stp". The extension picks the slot: .stp
     * for time zone, .cfg for pairing code and .xml for Wi-Fi. A later match overwrites an earlier
     * one, even across folders, and sdcardPath ends up as the last folder with any match.
     */
    private static FlashDataX96 scanFlashData(Context ctx) {
        FlashDataX96 flashData = new FlashDataX96();

        List<File> list = ByteFormatUtil.listCacheDirs(ctx.getApplicationContext(), false);
        if (list != null) {
            for (File dir : list) {
                dir = ByteFormatUtil.resolveDir(dir);

                String path = dir.getAbsolutePath();
                if (dir.isDirectory()) {
                    boolean hasFile = false;
                    String[] listFiles = dir.list();
                    if (listFiles != null && listFiles.length > 0) {
                        for (String name : listFiles) {
                            // Ignore hidden files
                            if (name.startsWith(".")) continue;

                            if (!TextUtils.isEmpty(name) && name.length() == 21 && name.endsWith(".stp")) {
                                String fullPath = path + File.separator + name;
                                flashData.setTimeZonePath(fullPath);
                                hasFile = true;
                            } else if (!TextUtils.isEmpty(name) && name.length() == 21 && name.endsWith(".cfg")) {
                                String fullPath = path + File.separator + name;
                                flashData.setPairingCodePath(fullPath);
                                hasFile = true;
                            } else if (!TextUtils.isEmpty(name) && name.length() == 21 && name.endsWith(".xml")) {
                                String fullPath = path + File.separator + name;
                                flashData.setWifiPath(fullPath);
                                hasFile = true;
                            }
                        }
                    }
                    if (hasFile) {
                        flashData.setSdcardPath(path);
                    }
                }
            }
        }
        return flashData;
    }

    /**
     * Any one true key makes the result true. A missing file, unparsable content or a lookup
     * failure all give false.
     */
    private static boolean hasAutoPairFlag(Context context, String... keys) {
        boolean isMarked = false;
        try {
            File autoPairFile = findAutoPairFile(context);
            if (autoPairFile.exists()) {
                String content = readFileText(autoPairFile);
                JSONObject json = parseJsonOrEmpty(content);
                for (String key : keys) {
                    isMarked = json.optBoolean(key);
                    if (isMarked) return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isMarked;
    }

    /**
     * Read-modify-write: existing keys are kept, each given key is set to true, and the whole file
     * is rewritten. Unparsable old content is replaced by just the new keys.
     */
    private static void setAutoPairFlags(Context context, String... keys) {
        try {
            File autoPairFile = findAutoPairFile(context);
            String content = null;
            if (autoPairFile.exists()) {
                content = readFileText(autoPairFile);
            }

            JSONObject json = parseJsonOrEmpty(content);
            for (String key : keys) {
                json.put(key, true);
            }
            writeFileText(autoPairFile, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null, empty or invalid text gives an empty object instead of an error.
     */
    private static JSONObject parseJsonOrEmpty(String content) {
        JSONObject json = new JSONObject();
        if (!TextUtils.isEmpty(content)) {
            try {
                json = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * FileWriter truncates, so the file holds only the new text.
     */
    private static void writeFileText(File file, String text) {
        try {
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write(text);
            fileWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lines are joined without separators, so "a\nb" reads as "ab". On IOException whatever was
     * read so far is returned.
     */
    private static String readFileText(File file) {
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return text.toString();
    }

    /**
     * Write-once: an existing melrizo.txt is never overwritten. The uuid is stored with the
     * serial number and MAC address and encrypted as one string.
     */
    public static void saveAutoPairUuid(Context context, String uuid) {
        try {
            File rootDir = ByteFormatUtil.getExternalRoot(context);
            if (rootDir == null) return;

            File file = new File(rootDir, "melrizo.txt");
            if (file.exists()) return;

            JSONObject content = new JSONObject();
            content.put("uuid", uuid);
            content.put("serialNo", DeviceUtils.getSerialNumber());
            content.put("macAddress", AddressFormatter.getMacAddress());

            String encrypted = AesCipherUtil.encrypt(content.toString());
            writeFileText(file, encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" unless the file decrypts to JSON with a uuid and its stored serial number and MAC
     * both match this device, so a file copied from another device is refused. A missing serialNo
     * or macAddress key throws, which is caught and also gives "".
     */
    public static String getAutoPairUuid(Context context) {
        String uuid = "";
        try {
            File rootDir = ByteFormatUtil.getExternalRoot(context);
            if (rootDir == null) return uuid;

            File file = new File(rootDir, "melrizo.txt");
            if (!file.exists()) return uuid;

            String encrypted = readFileText(file);
            if (TextUtils.isEmpty(encrypted)) return uuid;

            String decrypted = AesCipherUtil.decrypt(encrypted);
            JSONObject content = new JSONObject(decrypted);
            if (content.has("uuid")) {
                String savedUuid = content.getString("uuid");
                String serialNo = content.getString("serialNo");
                String macAddress = content.getString("macAddress");
                if (!DeviceUtils.getSerialNumber().equals(serialNo)) {
                    return "";
                }
                if (!AddressFormatter.getMacAddress().equals(macAddress)) {
                    return "";
                }
                uuid = savedUuid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * True if either the read or the write storage permission is not granted. Both public readers
     * of the scanned files return early in that case.
     */
    private static boolean lacksStoragePermission() {
        final Context ctx = App.getInstance().getApplicationContext();
        int readState = ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeState = ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return readState != PackageManager.PERMISSION_GRANTED
                || writeState != PackageManager.PERMISSION_GRANTED;
    }
}
