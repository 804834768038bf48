/*
 * Turns one blocking download into a Single. Nothing is fetched until subscription, and each new
 * subscription downloads again.
 */
package content;

import download.DownloadResult;
import download.Downloader;
import io.reactivex.rxjava3.core.Single;

/**
 * Downloads one image by key from a bucket when subscribed.
 */
public class TouchIconRequest {
    private final String key;
    private final String bucket;

    public TouchIconRequest(String key, String bucket) {
        this.key = key;
        this.bucket = bucket;
    }

    public Single<DownloadResult> load() {
        return Single.create(emitter -> {
            // The emitter also goes to the downloader. The result is emitted only if the
            // subscriber is still there.
            DownloadResult result = new Downloader.Builder(key, emitter).setBucket(bucket).build().download();
            if (!emitter.isDisposed()) {
                emitter.onSuccess(result);
            }
        });
    }
}
