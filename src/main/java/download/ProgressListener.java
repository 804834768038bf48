/*
 * Receives a download's start and its byte progress as a fraction.
 */
package download;

public interface ProgressListener {
    void onProgress(float progress, long soFarBytes, long totalBytes);
    void onStart();
}
