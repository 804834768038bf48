/*
 * Keeps download folders under a size threshold by deleting files, oldest modification time first,
 * while sparing files still in use and certain log folders. trimCache is the entry point. It
 * checks whether the folder plus an upcoming download fits, then deletes by age, then deletes one
 * file at a time regardless of age, then clears web caches. touchFile refreshes a file's
 * modification time so that the sort order and age rules treat it as recent. The out-of-storage
 * toast is gated by a preference that is cleared when the toast is shown.
 */
package com.melrizo.player.util;

import AppResources.DimenIds;
import AppResources.StringIds;

import android.content.Context;
import android.text.TextUtils;

import com.melrizo.player.App;
import com.melrizo.player.vo.FileUsing;

import app.device.AppPreferences;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

public abstract class CacheCleaner {

    /**
     * Returns at once when the preference is off. Otherwise the toast is posted to the main
     * thread.
     */
    public static void checkCacheAndNotify() {
        AppPreferences settings = App.getInstance().getComponent().getAppPreferences();
        boolean canShowToast = settings.isShowOosToast();
        if (!canShowToast) return;

        AppUtils.postOnMainThread(() -> showCacheFullNotice(settings));
    }

    private static void showCacheFullNotice(AppPreferences settings) {
        // Cleared before showing, so later calls return early while the preference stays false.
        settings.setShowOosToast(false);

        Context ctx = App.getInstance().getApplicationContext();
        ToastUtil.showToast(ctx, ctx.getResources().getString(StringIds.out_of_storage_message));
    }

    /**
     * Returns true once the folder plus plusByteCount fits under the threshold, since isOverLimit
     * is true when it fits. With a null queue only the check runs. Otherwise aged files go first,
     * then forced single deletions, and, only when limitedByGen is set, the web caches, after
     * which the result of one last check is returned.
     */
    public static boolean trimCache(List<FileUsing> queue, boolean limitedByGen, File screenRoot, long plusByteCount) {
        boolean isOk = isOverLimit(limitedByGen, screenRoot, plusByteCount);
        if (queue == null) return isOk;
        if (isOk) return true;

        // Step1: delete files over expired days
        while (true) {
            // Each pass re-reads the folder. The loop ends when a pass deletes nothing.
            boolean isFreed = deleteOldFiles(queue, screenRoot, false);
            if (isFreed && isOverLimit(limitedByGen, screenRoot, plusByteCount)) {
                return true;
            }
            if (!isFreed) {
                break;
            }
        }

        // Step2: delete any files unless using
        while (true) {
            // In forced mode each call removes at most one file, the oldest deletable one, so the
            // size is checked after every deletion.
            boolean isFreed = deleteOldFiles(queue, screenRoot, true);
            if (isFreed && isOverLimit(limitedByGen, screenRoot, plusByteCount)) {
                return true;
            }
            if (!isFreed) {
                break;
            }
        }

        // Step3: delete app and WebView cache dirs
        if (limitedByGen) {
            AppUtils.clearWebCacheDirs();
            return isOverLimit(true, screenRoot, plusByteCount);
        }

        return false;
    }

    /**
     * Files are visited oldest first. Files named in the queue are skipped, and so are directories
     * whose path contains proof_play, com_log or ai_log. In forced mode the first successful
     * delete ends the call with true, and if that delete fails the file falls through to the age
     * rule. A missing root is created and false is returned.
     */
    public static boolean deleteOldFiles(List<FileUsing> queue, File rootDir, boolean forceRemove) {
        if (!rootDir.exists()) {
            rootDir.mkdir();
            return false;
        }

        boolean isDeleted = false;
        File[] files = rootDir.listFiles();
        if (files != null) {
            Arrays.sort(files, CacheCleaner::compareByModified);
            for (File df : files) {
                // System folder
                String absolutePath = df.getAbsolutePath();
                if (isFileInUse(queue, df)
                        || df.isDirectory() && (absolutePath.contains("proof_play")
                        || absolutePath.contains("com_log")
                        || absolutePath.contains("ai_log"))
                ) {
                    continue;
                }

                if (forceRemove && df.delete()) {
                    // delete it
                    return true;
                }

                // Recomputed per file because deletions shrink the folder. For example, an 800 MB
                // folder gives 1 day, so a file last modified 24 h 59 min ago (diff 24) stays and
                // one modified 25 h ago is deleted.
                int days = getCacheLimitDays(rootDir);
                if (days <= 0) {
                    boolean result = df.delete();
                    if (result) {
                        isDeleted = true;
                    }
                } else {
                    long lastModified = getLastModified(absolutePath);
                    long currentTimeMillis = System.currentTimeMillis();
                    long diff = hoursBetween(lastModified, currentTimeMillis);
                    int days24to24Hours = days * 24;
                    if (diff > days24to24Hours) {
                        boolean result = df.delete();
                        if (result) {
                            isDeleted = true;
                        }
                    }
                }
            }
        }
        return isDeleted;
    }

    /**
     * Counts whole hours, floored. A future fromTime gives -1, so such a file never counts as old.
     */
    private static long hoursBetween(long fromTime, long toTime) {
        if (fromTime > toTime) return -1;

        long millisDiff = toTime - fromTime;
        long hoursCount = millisDiff / (60 * 60 * 1000);
        return hoursCount;
    }

    /**
     * With limitedByGen the threshold is 1024 MB or 500 MB, depending on the pre_nougat flag.
     * Otherwise it is 300 MB.
     */
    private static long getThresholdMb(boolean usingProofPlay) {
        if (usingProofPlay) {
            return App.getInstance().getResources().getBoolean(DimenIds.pre_nougat)
                    ? 1024L : 500L;
        } else {
            return 300L;
        }
    }

    private static boolean isFileInUse(List<FileUsing> queue, File df) {
        for (FileUsing usedFile : queue) {
            // Matches by prefix, so a queue entry "clip1" also protects "clip10.mp4".
            if (df.getName().startsWith(usedFile.fileName)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isOverLimit(boolean limitedByGen, File screenRoot, long plusByteCount) {
        // True while the dir plus the new bytes stays under the threshold. Both sizes are floored
        // to MB separately: a 249.9 MB dir with 50.5 MB more gives 249 + 50 = 299, under 300 MB.
        long plusMb = bytesToMb(plusByteCount);
        long sizeMb = bytesToMb(ByteFormatUtil.getDirSize(screenRoot));
        return sizeMb + plusMb < getThresholdMb(limitedByGen);
    }

    public static void delete(File file) {
        if (file != null) {
            file.delete();
        }
    }

    /**
     * Deletes every downloaded file, so each is fetched again.
     */
    public static void clear(Context context) {
        // Forced passes repeat per folder until nothing more can be deleted. Protected log folders
        // survive because the path check still applies.
        for (File dir : App.getInstance().storageDirectories.getDirectories()) {
            while (deleteOldFiles(java.util.Collections.emptyList(), dir, true)) {
                // one file per pass
            }
        }
    }

    /**
     * Grows the file by one byte and trims it back, which updates the modification time without
     * changing the content. This moves the file toward the end of the oldest-first order used by
     * deleteOldFiles.
     */
    public static void touchFile(File file) {
        if (file != null && file.exists()) {
            try {
                try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                    long size = raf.length();
                    raf.setLength(size + 1);
                    raf.setLength(size);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Smaller folders get shorter retention: under 500 MB it is 0 days (delete every eligible
     * file), under 1024 MB 1 day, under 1536 MB 7 days, and otherwise 14. For example, 1200 MB
     * gives 7.
     */
    private static int getCacheLimitDays(File dir) {
        final int GB = 1024;
        long dirSizeMB = bytesToMb(ByteFormatUtil.getDirSize(dir));
        int days = 14;
        if (dirSizeMB < 500) {
            days = 0;
        } else if (dirSizeMB < GB) {
            days = 1;
        } else if (dirSizeMB < (GB + GB / 2)) { // 1.5GB
            days = 7;
        }
        return days;
    }

    /**
     * BigInteger.toString drops leading zero digits, so the hex can be shorter than 32 characters.
     * The platform default charset is used, and empty or null input gives null.
     */
    public static String md5Hex(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            MessageDigest hash = MessageDigest.getInstance("MD5");
            hash.reset();
            hash.update(str.getBytes());
            byte[] digest = hash.digest();
            BigInteger bi = new BigInteger(1, digest);
            String result = bi.toString(16);
            return result;
        } catch (Exception e) {
            // suppress
        }
        return null;
    }

    /**
     * Returns -1 when the path is empty or the file is missing.
     */
    public static long getLastModified(String filePath) {
        long result = -1;
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    result = file.lastModified();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Floors the value: 1,572,864 bytes (1.5 MiB) gives 1.
     */
    public static long bytesToMb(long bytes) {
        return (bytes / (1024 * 1024));
    }

    private static int compareByModified(File file, File anotherFile) {
        return Long.compare(file.lastModified(), anotherFile.lastModified());
    }
}
