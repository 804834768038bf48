/*
 * Resolves one storage key to a local file by trying each storage directory in the order
 * StorageDirectories returns them. A file already present under the key's hash is returned as
 * cached; otherwise a FileDownloader fetches it into that directory. Out-of-space and no-network
 * failures move on to the next directory and become results only on the last one. The Builder
 * collects the key, bucket, cancellation emitter, listener and flags, and build creates the
 * Downloader.
 */
package download;

import io.reactivex.rxjava3.core.SingleEmitter;

import com.melrizo.player.App;
import com.melrizo.player.data.downloadAssets.download.NoNetworkException;
import com.melrizo.player.data.downloadAssets.download.OutOfSpaceException;
import com.melrizo.player.util.CacheCleaner;
import com.melrizo.player.vo.Device;

import storage.StorageDirectories;
import store.AutoUpdateStore;

import java.io.File;
import java.util.List;

public class Downloader {
    private final StorageDirectories storageDirs;
    private final AutoUpdateStore deviceStore;
    private final String key;
    private final String bucket;
    private final SingleEmitter token;
    private final ProgressListener listener;
    private final boolean trackUsage;
    private final boolean skipSpaceCheck;
    private final boolean overwrite;

    private Downloader(Builder builder) {
        // The storage directories and the device store are taken from the App singleton at
        // construction.
        this.storageDirs = App.getInstance().storageDirectories;
        this.deviceStore = App.getInstance().autoUpdateStore;
        this.key = Builder.getKey(builder);
        this.token = Builder.getToken(builder);
        this.bucket = Builder.getBucket(builder);
        this.listener = Builder.getListener(builder);
        this.trackUsage = Builder.isTrackUsage(builder);
        this.skipSpaceCheck = Builder.isSkipSpaceCheck(builder);
        this.overwrite = Builder.isOverwrite(builder);
    }

    /**
     * Download file
     * 总是尽量缓存文件。
     * DO NOT throw exception
     */
    public DownloadResult download() {
        // the local file name is the md5 of the key
        final String hashKey = CacheCleaner.md5Hex(key);
        final Device device = deviceStore.getDevice();

        // Without a device or a hash there is no device id to sign with and no file name, so
        // status 0 is returned without touching storage.
        if (device == null || hashKey == null) {
            return new DownloadResult(0);
        }

        final List dirs = storageDirs.getDirectories();
        final int count = dirs.size();
        boolean isLastFolder;
        File currentFolder;
        File targetFile;

        for (int i = 0; i < count; i++) {
            // A cancelled emitter ends the search with status 0.
            if (token.isDisposed()) {
                break;
            }

            isLastFolder = i == count - 1;
            currentFolder = (File) dirs.get(i);
            targetFile = new File(currentFolder, hashKey);

            // With overwrite set, a copy in this directory is deleted first, so the existence
            // check below falls through to a fresh download.
            if (overwrite && targetFile.exists()) {
                targetFile.delete();
            }

            if (targetFile.exists()) {
                return new DownloadResult(1, targetFile);
            }

            // The device's file-using list is passed on only when usage tracking is on; otherwise
            // FileDownloader gets null.
            final List fileUsingList = !trackUsage ? null : device.getFileUsingList();

            final FileDownloader downloader = new FileDownloader(
                    token,
                    fileUsingList,
                    device._id,
                    bucket,
                    key,
                    isLastFolder,
                    currentFolder,
                    targetFile,
                    skipSpaceCheck,
                    listener);

            try {
                final boolean isDownloaded = downloader.run();

                // A completed run ends the search whatever its outcome: 2 with the file on
                // success, 3 without one on failure. Later directories are not tried.
                if (isDownloaded) {
                    return new DownloadResult(2, targetFile);
                } else {
                    return new DownloadResult(3);
                }
            } catch (OutOfSpaceException ex) {
                // On an earlier directory the exception is swallowed and the loop tries the next
                // one. On the last, the cache check and notification run and status 4 is returned.
                if (isLastFolder) {
                    CacheCleaner.checkCacheAndNotify();
                    return new DownloadResult(4);
                }
            } catch (NoNetworkException ex) {
                // Without network each directory throws in turn, until the last one returns status
                // 0.
                if (isLastFolder) {
                    return new DownloadResult(0);
                }
            }
        }

        // Reached only after cancellation or with an empty directory list.
        return new DownloadResult(0);
    }

    public static class Builder {
        private final String key;
        private final SingleEmitter token;
        private String bucket;
        private boolean trackUsage;
        private ProgressListener listener;
        private boolean skipSpaceCheck;
        private boolean overwrite;

        /**
         * @param key is the awss3id
         * @param token is the cancellation signal
         */
        public Builder(String key, SingleEmitter token) {
            this.key = key;
            this.token = token;
        }

        /**
         * These package-level static accessors let the Downloader constructor read the Builder's
         * private fields.
         */
        static String getKey(Builder builder) {
            return builder.key;
        }

        static String getBucket(Builder builder) {
            return builder.bucket;
        }

        static SingleEmitter getToken(Builder builder) {
            return builder.token;
        }

        static boolean isTrackUsage(Builder builder) {
            return builder.trackUsage;
        }

        static ProgressListener getListener(Builder builder) {
            return builder.listener;
        }

        static boolean isSkipSpaceCheck(Builder builder) {
            return builder.skipSpaceCheck;
        }

        static boolean isOverwrite(Builder builder) {
            return builder.overwrite;
        }

        /**
         * Unset options default to a null bucket and listener and false flags.
         */
        public Downloader build() {
            final Downloader downloader = new Downloader(this);
            return downloader;
        }

        public Builder setBucket(String bucket) {
            this.bucket = bucket;
            return this;
        }

        public Builder setTrackUsage(boolean trackUsage) {
            this.trackUsage = trackUsage;
            return this;
        }

        public Builder setSkipSpaceCheck(boolean skipSpaceCheck) {
            this.skipSpaceCheck = skipSpaceCheck;
            return this;
        }

        public Builder setListener(ProgressListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setOverwrite(boolean overwrite) {
            this.overwrite = overwrite;
            return this;
        }
    }
}
