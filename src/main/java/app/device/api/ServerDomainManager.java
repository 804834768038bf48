/*
 * Picks the server domain for requests and records success, failure and total counts per domain in
 * a single ServerConfig. The constructor calls clearServerConfig on the settings and then loads
 * the device config from the auto-update store, and applyConfig later refreshes that same
 * ServerConfig. Domain choice and counting are handed to ServerConfig.
 */
package app.device.api;

import AppResources.StringIds;

import store.AutoUpdateStore;

import android.content.Context;
import android.text.TextUtils;

import app.device.AppPreferences;

import com.melrizo.player.App;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.ServerConfig;

import java.security.SecureRandom;
import java.util.List;

public class ServerDomainManager {

    private final AppPreferences settings;
    private final SecureRandom random = new SecureRandom();
    private ServerConfig serverConfig;

    public ServerDomainManager(AppPreferences settings, AutoUpdateStore autoUpdateStore) {
        this.settings = settings;
        this.settings.clearServerConfig();

        applyConfig(autoUpdateStore.getDeviceConfig());
    }

    public String currentDomain() {
        // Passes the shared random source to getDomain; a null or empty result falls back to the
        // defaultDomain string resource.
        String currentDomain = serverConfig != null ? serverConfig.getDomain(random) : null;

        return TextUtils.isEmpty(currentDomain)
                ? App.getInstance().getString(StringIds.defaultDomain)
                : currentDomain;
    }

    public String nextDomain(List<String> knownDomains) {
        // Has no fallback and returns null when no config exists.
        return serverConfig != null ? serverConfig.getNextDomain(knownDomains) : null;
    }

    public String getServerUrl() {
        return serverConfig != null ? serverConfig.fileCdnURL : null;
    }

    public ServerOverride getServerOverride() {
        Context applicationContext =
                App.getInstance().getApplicationContext();

        // Types 2 and 3 map to overrides built from the application context; any other type,
        // including 1, returns null.
        switch (settings.getServerConfigType()) {
            case 2:
                return ServerOverride.forServerType2(applicationContext);

            case 3:
                return ServerOverride.forServerType3(applicationContext);

            default:
                return null;
        }
    }

    public void recordFailure(String domain) {
        if (serverConfig != null) {
            serverConfig.increaseFailed(domain);
        }
    }

    public void recordSuccess(String domain) {
        if (serverConfig != null) {
            serverConfig.increaseSuccess(domain);
        }
    }

    public void recordTotal(String domain) {
        if (serverConfig != null) {
            serverConfig.increaseTotal(domain);
        }
    }

    public void applyConfig(DeviceConfig config) {
        // Created on the first call and reused afterwards, so later calls repopulate the same
        // instance rather than replacing it.
        if (serverConfig == null) {
            serverConfig = new ServerConfig();
        }

        serverConfig.populateConfig(config);
    }
}
