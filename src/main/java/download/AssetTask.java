/*
 * Base for asset download tasks: a subclass's execute runs one or more Downloader calls for its
 * Assets. Each call gets this task as its ProgressListener, so byte progress and start events go
 * on to the optional TaskListener. The SingleEmitter is shared with every Downloader it builds and
 * acts only as the cancellation signal they poll.
 */
package download;

import io.reactivex.rxjava3.core.SingleEmitter;

import android.text.TextUtils;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.KioskAsset;

abstract public class AssetTask implements ProgressListener {
    protected final SingleEmitter token;
    protected final boolean trackUsage;
    protected final TaskListener listener;
    protected final Assets assets;

    protected AssetTask(SingleEmitter token,
                        boolean trackUsage,
                        TaskListener listener,
                        Assets assets) {
        this.token = token;
        this.trackUsage = trackUsage;
        this.listener = listener;
        this.assets = assets;
    }

    abstract public DownloadResult execute();

    @Override
    public void onProgress(float progress, long soFarBytes, long totalBytes) {
        // The listener may be null; progress events are then dropped.
        if (listener != null) {
            listener.onProgress(progress, soFarBytes, totalBytes);
        }
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Fetches the parent kiosk's touch-screen icon from the kiosk's own bucket. It runs only when
     * a parent kiosk exists, reports having one and names a non-empty icon id. The DownloadResult
     * is discarded, so a failed icon never affects the task's result.
     */
    protected void downloadKioskIcon() {
        final KioskAsset kiosk = assets.parentKiosk;
        if (kiosk != null && kiosk.isHaveKiosk()) {
            final String iconAwss3Id = kiosk.getKioskTouchScreenIconId();
            if (!TextUtils.isEmpty(iconAwss3Id)) {
                new Downloader.Builder(iconAwss3Id, token)
                        .setBucket(kiosk.kioskBucket)
                        .setListener(AssetTask.this)
                        .setTrackUsage(trackUsage)
                        .build()
                        .download();
            }
        }
    }

    protected DownloadResult downloadAsset() {
        return downloadFromBucket(assets.getAwss3Id(), assets.bucket);
    }

    protected DownloadResult downloadFromBucket(String awss3Id, String bucket) {
        return new Downloader.Builder(awss3Id, token)
                .setBucket(bucket)
                .setListener(this)
                .setTrackUsage(trackUsage)
                .build()
                .download();
    }
}
