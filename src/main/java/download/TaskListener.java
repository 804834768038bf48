/*
 * Task progress and start events, plus a call before each page is rendered.
 */
package download;

public interface TaskListener {
    void onProgress(float progress, long soFarBytes, long totalBytes);
    void onStart();
    void onPageStart();
}
