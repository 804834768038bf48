/*
 * Wraps one blocking asset task in a Single that runs on whichever thread subscribes.
 */
package media;

import com.melrizo.player.vo.Assets;

import download.AssetTask;
import download.AssetTaskFactory;
import download.DownloadResult;
import io.reactivex.rxjava3.core.Single;

/**
 * Downloads one asset when subscribed; disposing cancels the download.
 */
public class AssetDownloader {
    private final Assets assets;
    private final boolean trackUsage;

    public AssetDownloader(Assets assets, boolean trackUsage) {
        this.assets = assets;
        this.trackUsage = trackUsage;
    }

    public Single<DownloadResult> download() {
        return Single.create(emitter -> {
            AssetTask task = new AssetTaskFactory(trackUsage).create(assets, emitter, null);
            // When the factory returns no task, the Single succeeds with an empty result instead
            // of failing.
            DownloadResult result = task != null ? task.execute() : DownloadResult.emptyResult();
            // After disposal the result is dropped rather than emitted, though execute has already
            // run to completion on this thread.
            if (!emitter.isDisposed()) {
                emitter.onSuccess(result);
            }
        });
    }
}
