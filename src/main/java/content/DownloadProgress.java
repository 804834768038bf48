package content;

import plan.PlayPlan;

/**
 * One step of the download of a zone's content. state: 0 idle, 1 downloading, 2 verifying
 * (rendering document pages), 3 done. plan holds the slides built so far.
 */
public class DownloadProgress {
    public final int state;
    public final int currentIndex;
    public final int totalCount;
    public final float progress;
    public final long downloadedBytes;
    public final long totalBytes;
    public final PlayPlan plan;

    public DownloadProgress(int state, int currentIndex, int totalCount, float progress,
                            long downloadedBytes, long totalBytes, PlayPlan plan) {
        this.state = state;
        this.currentIndex = currentIndex;
        this.totalCount = totalCount;
        this.progress = progress;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        this.plan = plan;
    }
}
