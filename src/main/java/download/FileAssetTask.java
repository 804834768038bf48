/*
 * Downloads a single file asset, after fetching any kiosk icon. For screen-capture apps it first
 * removes stored page files beyond the first two.
 */
package download;

import io.reactivex.rxjava3.core.SingleEmitter;

import com.melrizo.player.App;
import com.melrizo.player.vo.AppType;
import com.melrizo.player.vo.Assets;

import java.util.List;

public class FileAssetTask extends AssetTask {

    public FileAssetTask(Assets assets,
                         SingleEmitter token,
                         boolean trackUsage,
                         TaskListener listener) {
        super(token, trackUsage, listener, assets);
    }

    private void trimExtraPages() {
        if (assets.docPages != null && assets.docPages.size() > 2) {
            //删除超过两页的数据
            for (int i = assets.docPages.size() - 1; i >= 2; i--) {
                String pageFileName = assets.docPages.get(i);
                App.getInstance().storageDirectories.deleteFile(pageFileName);
            }
        }
    }

    @Override
    public DownloadResult execute() {
        if (AppType.SCREEN_CAPTURE.getName().equals(assets.mAppType)) {
            trimExtraPages();
        }
        downloadKioskIcon();
        return downloadAsset();
    }
}
