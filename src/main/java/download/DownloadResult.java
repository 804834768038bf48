/*
 * Immutable outcome of a download: a status code and, for cached or downloaded results, the local
 * file.
 */
package download;

import java.io.File;

public class DownloadResult {
    public static DownloadResult emptyResult() {
        return new DownloadResult(0);
    }

    // 0: failed
    // 1: cached
    // 2: downloaded
    // 3: download failed
    // 4: out of space
    public final int status;
    public final File file;

    public DownloadResult(int status, File file) {
        this.status = status;
        this.file = file;
    }

    public DownloadResult(int status) {
        this.status = status;
        this.file = null;
    }

    /**
     * True only for status 3; statuses 0 and 4 report false.
     */
    public boolean isFailed() {
        return status == 3;
    }
}
