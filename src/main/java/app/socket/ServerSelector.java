/*
 * Picks the WebSocket server for each connection attempt and passes connection outcomes to a
 * SocketServerConfig built from the device config. A server override takes precedence over
 * everything else. Without one, the config chooses a server using a SecureRandom. If the config
 * yields nothing, a default built from a string resource is used, and that default is null when
 * the resource is empty.
 */
package app.socket;

import AppResources.StringIds;

import app.device.AppPreferences;
import app.device.api.ServerDomainManager;
import app.device.api.ServerOverride;

import android.text.TextUtils;

import com.melrizo.player.App;
import com.melrizo.player.data.socket.SocketServerConfig;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.WSServer;

import java.security.SecureRandom;

import store.AutoUpdateStore;

public class ServerSelector {

    private final SecureRandom random = new SecureRandom();
    private final WSServer defaultServer;
    private final ServerDomainManager serverOverrides;
    private SocketServerConfig serverConfig;

    public ServerSelector(AppPreferences appPreferences, AutoUpdateStore autoUpdate,
            ServerDomainManager serverOverrides) {
        this.serverOverrides = serverOverrides;
        // Stored socket server settings are cleared whenever a selector is built, so state starts
        // from the current device config.
        appPreferences.clearSocketServerConfig();
        String socketServer = App.getInstance().getString(StringIds.wsServerUrl);
        if (!TextUtils.isEmpty(socketServer)) {
            defaultServer = new WSServer(socketServer, "/ws", 50);
        } else {
            defaultServer = null;
        }
        // This call always creates serverConfig, so after construction the null checks in the
        // record methods pass.
        applyConfig(autoUpdate.getDeviceConfig());
    }

    public WSServer selectServer() {
        ServerOverride cache = serverOverrides.getServerOverride();
        if (cache != null) {
            return new WSServer(cache.url, "/ws", 100);
        } else {
            WSServer server = serverConfig != null ? serverConfig.generateWsServer(random) : null;
            // This can still return null when there is no override, the config yields nothing and
            // no default URL was configured.
            return server == null ? defaultServer : server;
        }
    }

    public void recordFailure(String url) {
        if (serverConfig != null) {
            serverConfig.increaseFailed(url);
        }
    }

    public void recordSuccess(String url) {
        if (serverConfig != null) {
            serverConfig.increaseSuccess(url);
        }
    }

    public void recordTotal(String url) {
        if (serverConfig != null) {
            serverConfig.increaseTotal(url);
        }
    }

    public void applyConfig(DeviceConfig config) {
        // The existing config object is repopulated rather than replaced, so whatever it tracks
        // from the record calls is kept.
        if (serverConfig == null) {
            serverConfig = new SocketServerConfig();
        }
        serverConfig.populateConfig(config);
    }
}
