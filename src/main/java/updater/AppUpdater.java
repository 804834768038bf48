package updater;

import android.content.Context;
import android.text.TextUtils;

import com.melrizo.player.App;
import com.melrizo.player.data.updater.AppVersionLatestEx;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.vo.DeviceConfig;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

/**
 * Asks the server's app config which player version is the newest: its recommended version, or
 * else its minimum version.
 */
public class AppUpdater {

    public AppUpdater(Context context) {
    }

    /**
     * Emits the newest version when it is newer than currentVersion. Otherwise it fails with
     * AppVersionLatestEx, which carries the newest version the server knows.
     */
    public Single<String> checkForUpdate(Context context, String currentVersion) {
        return App.getInstance().requestProxy.getDeviceConfigs()
                .flatMap(configs -> compare(currentVersion, latestVersion(configs)));
    }

    private static String latestVersion(List<DeviceConfig> configs) {
        if (configs != null && !configs.isEmpty()) {
            DeviceConfig config = configs.get(0);
            return !TextUtils.isEmpty(config.getRecommendedVersion())
                    ? config.getRecommendedVersion() : config.getMinVersion();
        }
        return null;
    }

    private static Single<String> compare(String currentVersion, String latestVersion) {
        if (!TextUtils.isEmpty(latestVersion) && DeviceUtils.compareVersions(currentVersion, latestVersion) < 0) {
            return Single.just(latestVersion);
        }
        return Single.error(new AppVersionLatestEx(latestVersion != null ? latestVersion : currentVersion));
    }
}
