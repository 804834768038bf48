/*
 * Chooses the task type for an Assets entry, checked in order: split screen first, then type
 * "file" with fileType "document", then any other "file"; the comparisons ignore case.
 */
package download;

import io.reactivex.rxjava3.core.SingleEmitter;

import com.melrizo.player.vo.Assets;

public class AssetTaskFactory {
    private final boolean trackUsage;

    public AssetTaskFactory(boolean trackUsage) {
        this.trackUsage = trackUsage;
    }

    public AssetTask create(final Assets assets,
                            final SingleEmitter token,
                            final TaskListener listener) {
        if (assets.isSplitScreen()) {
            return new SplitScreenTask(assets, token, trackUsage, listener);
        } else {
            if ("file".equalsIgnoreCase(assets.type)) {
                if ("document".equalsIgnoreCase(assets.fileType)) {
                    return new DocumentAssetTask(assets, token, trackUsage, listener);
                } else {
                    return new FileAssetTask(assets, token, trackUsage, listener);
                }
            }
        }
        // Any other type yields null, so callers must handle a missing task; SplitScreenTask
        // treats it as no result.
        return null;
    }
}
