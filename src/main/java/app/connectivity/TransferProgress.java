/*
 * Immutable snapshot of test-download progress; the constructor takes elapsedMillis first, unlike
 * the field order.
 */
package app.connectivity;

public class TransferProgress {
    public final float progress;
    public final long totalBytes;
    public final long elapsedMillis;

    public TransferProgress(long elapsedMillis, float progress, long totalBytes) {
        this.progress = progress;
        this.totalBytes = totalBytes;
        this.elapsedMillis = elapsedMillis;
    }
}
