/*
 * Fetches one storage object into a target file in a given directory, trying signed URLs in three
 * tiers. run checks network and space, then signs with signS3UrlWithOrigin (last flag false, then
 * true) and finally with signS3Url, using connect timeouts of 5, 15 and 60 seconds. Each attempt
 * sends a HEAD request to learn the size and final URL, checks space, then downloads with a ranged
 * GET into a "_temp" file that is renamed at the end. A tier moves on only when it fails and the
 * emitter is still live.
 */
package download;

import io.reactivex.rxjava3.core.SingleEmitter;

import com.melrizo.player.data.downloadAssets.download.NoNetworkException;
import com.melrizo.player.data.downloadAssets.download.OutOfSpaceException;
import com.melrizo.player.util.AddressFormatter;
import com.melrizo.player.util.CacheCleaner;
import com.melrizo.player.util.SignatureUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {
    private final SingleEmitter token;
    private final List fileUsingList;
    private final String deviceId;
    private final String bucket;
    private final String key;
    private final boolean isLast;
    private final File directory;
    private final File targetFile;
    private final boolean skipSpaceCheck;
    private final ProgressListener listener;

    public FileDownloader(SingleEmitter token,
                          List fileUsingList,
                          String deviceId,
                          String bucket,
                          String key,
                          boolean isLast,
                          File directory,
                          File targetFile,
                          boolean skipSpaceCheck,
                          ProgressListener listener) {
        this.token = token;
        this.fileUsingList = fileUsingList;
        this.deviceId = deviceId;
        this.bucket = bucket;
        this.key = key;
        this.isLast = isLast;
        this.directory = directory;
        this.targetFile = targetFile;
        this.skipSpaceCheck = skipSpaceCheck;
        this.listener = listener;
    }

    /**
     * HEAD request whose connect timeout is the tier's wait time; disposing the emitter cancels
     * it. Any failure, including a non-2xx code or a missing or non-numeric content-length, is
     * caught and returned as a failed check carrying the original URL.
     */
    private DownloadCheck requestHead(int waitTime, String url) {
        final Call call = new OkHttpClient.Builder()
                .connectTimeout(waitTime, TimeUnit.SECONDS)
                .build()
                .newCall(new Request.Builder()
                        .url(url)
                        .head()
                        .build());
        token.setCancellable(() -> call.cancel());

        try (Response resp = call.execute()) {
            if (!resp.isSuccessful()) {
                throw new Exception("Head response failed responseCode: " + resp.code() + ", url: " + url);
            }

            final String e = resp.header("content-length");
            final boolean isDownload = hasSpace(Long.parseLong(Objects.requireNonNull(e)));
            // The URL of the final request is returned, so after a redirected HEAD the GET goes
            // straight to where the content is.
            return new DownloadCheck(isDownload, false, resp.request().url().toString());
        } catch (Exception exception) {
            exception.printStackTrace();
            return new DownloadCheck(false, true, url);
        }
    }

    /**
     * Returns true only when the whole body was read and the temp file was renamed to a target
     * that did not yet exist. Any exception, including cancellation, yields false and leaves the
     * temp file for a later resume.
     */
    private boolean downloadUrl(int waitTime, String url) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;

        try {
            // Bytes already in the temp file are kept when the server sends only the rest (206).
            final File tempFile = new File(targetFile.getAbsolutePath() + "_temp");
            long acutalStartTime = 0;

            // Bytes already in the temp file set the range start; a 1000-byte temp file requests
            // "bytes=1000-".
            if (tempFile.exists() && tempFile.isFile()) {
                acutalStartTime = tempFile.length();
            }

            final URL url1 = new URL(url);
            connection =  (HttpURLConnection) url1.openConnection();
            // The connect timeout is given in seconds and converted to milliseconds.
            connection.setConnectTimeout(waitTime * 1000);
            connection.setReadTimeout(60 * 1000);
            connection.setRequestProperty("Range", "bytes=" + acutalStartTime + "-");
            connection.setRequestProperty("Connection", "Keep-Alive");

            final int responseCode = connection.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                throw new Exception("Download response failed responseCode: " + responseCode + ", url: " + url1);
            }

            // A 200 means the server ignored the range and sent the whole body, so the start is
            // reset and the temp file is overwritten rather than appended to.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                acutalStartTime = 0;
            }
            long length;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                length = connection.getContentLengthLong();
            } else {
                length = connection.getContentLength();
            }

            input = new BufferedInputStream(connection.getInputStream());
            output = new FileOutputStream(tempFile, acutalStartTime > 0);

            // The content length covers only the part sent, so the total adds the resumed offset.
            // With 1000 bytes kept and a 3000-byte 206 body, progress runs from 1000/4000 up to 1.
            final long totalBytes = acutalStartTime + length;
            long soFarBytes = acutalStartTime;

            final byte[] data = new byte[4096];
            int count;

            while ((count = input.read(data)) != -1) {
                // Checked after each read of up to 4096 bytes. Throwing sends cancellation through
                // the catch, so partial data stays in the temp file.
                if (token.isDisposed()) {
                    throw new Exception("Download interrupt " + url1);
                }

                soFarBytes += count;
                output.write(data, 0, count);
                float progress = soFarBytes / (float) totalBytes;

                if (listener != null) {
                    listener.onProgress(progress, soFarBytes, totalBytes);
                }
            }

            final File finalFile = new File(targetFile.getAbsolutePath());
            // If the target already exists, the temp file is not renamed and false is returned.
            boolean isRenamed = !finalFile.exists() && tempFile.renameTo(finalFile);

            return isRenamed;
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }
            } catch (Exception e2) {
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        return false;
    }

    private boolean tryFastSignature() throws OutOfSpaceException {
        String signedUrl = null;

        try {
            signedUrl = SignatureUtil.signS3UrlWithOrigin(deviceId, bucket, key, false);
        } catch (Exception e1) {
        }

        // A signing failure leaves the URL null and counts as a failed attempt, so the next tier
        // still runs.
        boolean isDownloaded = signedUrl != null ? checkAndDownload(signedUrl, 5) : false;

        if (isDownloaded) {
            return true;
        }

        // The next tier runs only while the emitter is live.
        if (!token.isDisposed()) {
            isDownloaded = trySlowSignature();
        }

        return isDownloaded;
    }

    private boolean trySlowSignature() throws OutOfSpaceException {
        String signedUrl = null;

        try {
            signedUrl = SignatureUtil.signS3UrlWithOrigin(deviceId, bucket, key, true);
        } catch (Exception e1) {
        }

        boolean isDownloaded = signedUrl != null ? checkAndDownload(signedUrl, 15) : false;

        if (isDownloaded) {
            return true;
        }

        if (!token.isDisposed()) {
            isDownloaded = tryLongSignature();
        }

        return isDownloaded;
    }

    private boolean tryLongSignature() throws OutOfSpaceException {
        String signedUrl = null;

        try {
            signedUrl = SignatureUtil.signS3Url(deviceId, bucket, key);
        } catch (Exception e1) {
        }

        final boolean isDownloaded = signedUrl != null ? checkAndDownload(signedUrl, 60) : false;

        return isDownloaded;
    }

    /**
     * A failed HEAD returns false so the caller can try the next tier. A size that does not fit
     * throws OutOfSpaceException instead, which no tier catches and run passes on to Downloader.
     */
    private boolean checkAndDownload(String url, int waitTime) throws OutOfSpaceException {
        final DownloadCheck check = requestHead(waitTime, url);

        if (check.isCheckFailed) {
            return false;
        }

        if (!check.isDownload) {
            throw new OutOfSpaceException();
        }

        if (token.isDisposed()) {
            return false;
        }

        return downloadUrl(waitTime, check.url);
    }

    /**
     * With skipSpaceCheck set, every size passes. Otherwise CacheCleaner.trimCache decides, given
     * the usage list, whether this is the last directory, the directory and the byte count.
     */
    private boolean hasSpace(long contentLength) {
        if (skipSpaceCheck) {
            return true;
        } else {
            return CacheCleaner.trimCache(fileUsingList, isLast, directory, contentLength);
        }
    }

    // throws NoNetworkException without network, OutOfSpaceException without enough space
    public boolean run() throws NoNetworkException, OutOfSpaceException {
        if (!AddressFormatter.isOnline()) {
            throw new NoNetworkException();
        }

        // A zero-byte check runs before any request, so a directory that fails even this is
        // reported out of space without contacting the server.
        if (!hasSpace(0)) {
            throw new OutOfSpaceException();
        }

        if (listener != null) {
            listener.onStart();
        }

        final boolean isSuccess = tryFastSignature();
        return isSuccess;
    }

    /**
     * Result of the HEAD step: isCheckFailed marks a request or header failure, isDownload tells
     * whether the content fits, and url is where to download from.
     */
    private static class DownloadCheck {
        final boolean isDownload;
        final boolean isCheckFailed;
        final String url;

        private DownloadCheck(boolean isDownload, boolean isCheckFailed, String url) {
            this.isDownload = isDownload;
            this.isCheckFailed = isCheckFailed;
            this.url = url;
        }

        @Override
        public String toString() {
            return "CanDownload{" +
                    "isDownload=" + isDownload +
                    ", isCheckFailed=" + isCheckFailed +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
