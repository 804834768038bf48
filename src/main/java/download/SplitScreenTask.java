/*
 * Downloads every asset placed in a split-screen layout by walking its zones depth first. It
 * recurses into nested split screens and gets a task from AssetTaskFactory for each single asset
 * or playlist item. The outcome is reduced to one status with no file: 2 when no download reported
 * failure, 3 otherwise.
 */
package download;

import io.reactivex.rxjava3.core.SingleEmitter;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.PlayerData;
import com.melrizo.player.vo.SplitScreenAsset;
import com.melrizo.player.vo.Zone;

import java.util.List;

public class SplitScreenTask extends AssetTask {
    private final AssetTaskFactory taskFactory;

    public SplitScreenTask(Assets assets,
                           SingleEmitter token,
                           boolean trackUsage,
                           TaskListener listener) {
        super(token, trackUsage, listener, assets);
        // The factory gets the same usage flag, so nested tasks track usage like this one.
        taskFactory = new AssetTaskFactory(trackUsage);
    }

    private boolean checkZones(List screenZones) {
        boolean isAllSuccess = true;

        // A null or empty zone list counts as all successful.
        if (screenZones != null && screenZones.size() > 0) {
            int len = screenZones.size();

            for (int i = 0; i < len; i++) {
                if (token.isDisposed()) {
                    break;
                }

                final Zone zone = (Zone) screenZones.get(i);
                final PlayerData data = zone.getPlayerData();
                DownloadResult result = null;

                if (data instanceof SplitScreenAsset) {
                    SplitScreenAsset asset = (SplitScreenAsset) data;
                    // A nested layout's failure marks the whole layout as failed.
                    if (!checkZones(asset.screenZones)) {
                        isAllSuccess = false;
                    }
                } else if (data instanceof DisplayData) {
                    DisplayData displayData = (DisplayData) data;
                    final String type = displayData.currentType;

                    if ("asset".equals(type)) {
                        result = downloadAsset(displayData.asset);
                    } else if ("playlist".equals(type)) {
                        // Playlist items are downloaded in order and each is checked as it
                        // finishes; cancellation stops the remaining items.
                        if (displayData.playlist.assets != null && displayData.playlist.assets.size() > 0) {
                            for (Assets item : displayData.playlist.assets) {
                                if (token.isDisposed()) {
                                    break;
                                }

                                result = downloadAsset(item);

                                if (result != null && result.isFailed()) {
                                    isAllSuccess = false;
                                }
                            }
                        }
                    }
                }

                // Only status 3 counts as failure here; a null result from an unsupported asset
                // type does not.
                if (result != null && result.isFailed()) {
                    isAllSuccess = false;
                }
            }
        }

        return isAllSuccess;
    }

    @Override
    public DownloadResult execute() {
        final boolean isAllSuccess = checkZones(assets.screenZones);
        final int status = isAllSuccess ? 2 : 3;
        return new DownloadResult(status);
    }

    /**
     * Nested tasks share this task's emitter and listener, so cancellation and progress reach all
     * of them.
     */
    DownloadResult downloadAsset(final Assets myAssets) {
        final AssetTask task = taskFactory.create(myAssets, token, listener);
        return task != null ? task.execute() : null;
    }
}
