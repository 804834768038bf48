package updater;

import android.content.Context;
import android.text.TextUtils;

import com.melrizo.player.App;
import com.melrizo.player.data.updater.AppVersionLatestEx;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.vo.DeviceConfig;

import io.reactivex.rxjava3.core.Single;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * Asks the server's app config which player version is the newest: its recommended version, or
 * else its minimum version.
 */
public class AppUpdater {

    public AppUpdater(Context context) {
    }

    /**
     * Emits the newest version when it is newer than currentVersion. When currentVersion is also
     * below the server's minimum version, the update is needed: it fails with AppVersionLatestEx,
     * which carries the newest version. When nothing is newer it fails with
     * NoSuchElementException, which the callers pass over.
     */
    public Single<String> checkForUpdate(Context context, String currentVersion) {
        return App.getInstance().requestProxy.getDeviceConfigs()
                .flatMap(configs -> compare(currentVersion, configs));
    }

    private static String latestVersion(List<DeviceConfig> configs) {
        if (configs != null && !configs.isEmpty()) {
            DeviceConfig config = configs.get(0);
            return !TextUtils.isEmpty(config.getRecommendedVersion())
                    ? config.getRecommendedVersion() : config.getMinVersion();
        }
        return null;
    }

    private static Single<String> compare(String currentVersion, List<DeviceConfig> configs) {
        String latestVersion = latestVersion(configs);
        if (!isNewer(latestVersion, currentVersion)) {
            return Single.error(new NoSuchElementException("No version newer than " + currentVersion));
        }
        if (isNewer(configs.get(0).getMinVersion(), currentVersion)) {
            return Single.error(new AppVersionLatestEx(latestVersion));
        }
        return Single.just(latestVersion);
    }

    private static boolean isNewer(String version, String currentVersion) {
        return !TextUtils.isEmpty(version) && DeviceUtils.compareVersions(currentVersion, version) < 0;
    }
}
