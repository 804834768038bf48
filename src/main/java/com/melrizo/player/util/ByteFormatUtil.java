package com.melrizo.player.util;

import android.content.Context;
import android.os.StatFs;

import com.google.gson.Gson;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.StorageStat;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * Sizes as text, and the storage volumes, folders and files the app reads.
 */
public abstract class ByteFormatUtil {

    /**
     * 1536 gives "1.5 KB"; below 1024 the bytes as they are.
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %cB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }

    public static String formatBytes(long bytes) {
        return formatSize(bytes);
    }

    public static String format(long bytes) {
        return formatSize(bytes);
    }

    /**
     * The volume a path is on: "/storage/1234-ABCD/Android/data/x/files" gives "/storage/1234-ABCD".
     */
    public static String getDisplayPath(String path) {
        int index = path.indexOf("/Android/");
        return index > 0 ? path.substring(0, index) : path;
    }

    public static File resolveDir(File dir) {
        return new File(getDisplayPath(dir.getAbsolutePath()));
    }

    public static StorageStat getStorageStat(File dir) {
        try {
            StatFs stat = new StatFs(dir.getAbsolutePath());
            long total = stat.getBlockCountLong() * stat.getBlockSizeLong();
            long available = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            return new StorageStat(total, available, total - available);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The app's folders on each storage volume, the primary first; removableOnly leaves the
     * primary out.
     */
    public static List<File> getStorageRoots(Context context, boolean removableOnly) {
        return existing(context.getExternalFilesDirs(null), removableOnly);
    }

    public static List<File> listCacheDirs(Context context, boolean removableOnly) {
        return existing(context.getExternalCacheDirs(), removableOnly);
    }

    private static List<File> existing(File[] dirs, boolean removableOnly) {
        List<File> list = new ArrayList<>();
        for (int i = removableOnly ? 1 : 0; i < dirs.length; i++) {
            if (dirs[i] != null) {
                list.add(dirs[i]);
            }
        }
        return list;
    }

    /**
     * The primary volume, or null when it isn't mounted.
     */
    public static File getExternalRoot(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? resolveDir(dir) : null;
    }

    public static long getDirSize(File dir) {
        long size = 0;
        File[] files = dir != null ? dir.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getDirSize(file) : file.length();
            }
        }
        return size;
    }

    /**
     * Deletes everything in dir, and dir itself when deleteDir is set.
     */
    public static void clearDir(File dir, boolean deleteDir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    clearDir(file, true);
                } else {
                    file.delete();
                }
            }
        }
        if (deleteDir) {
            dir.delete();
        }
    }

    /**
     * Null when the file can't be read.
     */
    public static String readFileText(File file) {
        try (InputStream input = new FileInputStream(file)) {
            return readText(input);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readText(InputStream input) {
        Scanner scanner = new Scanner(input, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * A device config shipped in the app's assets; null when there is none.
     */
    public static DeviceConfig readConfig(Context context, String assetName) {
        try (InputStream input = context.getAssets().open(assetName)) {
            return new Gson().fromJson(readText(input), DeviceConfig.class);
        } catch (Exception e) {
            return null;
        }
    }
}
