package com.melrizo.player.data.socket;

import android.text.TextUtils;

import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.WSServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Holds the weighted list of socket servers of the device config and the give-up and retry
 * timings, both in seconds. A server keeps its call history when the config is reloaded.
 */
public class SocketServerConfig {
    public List<WSServer> servers;
    public int wsServerURLGiveupAfter;
    public int wsServerURLRetryAfter;

    private WSServer findServer(String url) {
        if (servers != null) {
            for (WSServer server : servers) {
                if (server.url.equals(url)) {
                    return server;
                }
            }
        }
        return null;
    }

    /**
     * Only positive timings overwrite the current values. The server list is rebuilt only when
     * the config has at least one socket server; a server without a path gets "/ws".
     */
    public void populateConfig(DeviceConfig config) {
        if (config == null) {
            return;
        }
        if (config.wsServerURLGiveupAfter > 0) {
            wsServerURLGiveupAfter = config.wsServerURLGiveupAfter;
        }
        if (config.wsServerURLRetryAfter > 0) {
            wsServerURLRetryAfter = config.wsServerURLRetryAfter;
        }
        if (config.wss != null && !config.wss.isEmpty()) {
            List<WSServer> newServers = new ArrayList<>();
            for (WSServer server : config.wss) {
                WSServer item = new WSServer(server.url,
                        TextUtils.isEmpty(server.wsPath) ? "/ws" : server.wsPath, server.factor);
                WSServer existing = findServer(server.url);
                if (existing != null) {
                    item.total = existing.total;
                    item.success = existing.success;
                    item.failed = existing.failed;
                    item.lastCall = existing.lastCall;
                    item.lastSuccess = existing.lastSuccess;
                    item.isActive = existing.isActive;
                    item.firstFailed = existing.firstFailed;
                    item.inactiveTime = existing.inactiveTime;
                    item.lastFailed = existing.lastFailed;
                }
                newServers.add(item);
            }
            servers = newServers;
        }
    }

    private int getGiveupAfter() {
        return wsServerURLGiveupAfter > 0 ? wsServerURLGiveupAfter * 1000 : 180000;
    }

    private int getRetryAfter() {
        return wsServerURLRetryAfter > 0 ? wsServerURLRetryAfter * 1000 : 1800000;
    }

    /**
     * Weighted pick over the servers with a positive factor that are active or due for retry.
     * Null when there is none.
     */
    public WSServer generateWsServer(Random random) {
        List<WSServer> valid = new ArrayList<>();
        int factors = 0;
        if (servers != null) {
            for (WSServer server : servers) {
                if (server.factor > 0 && server.isValid(getRetryAfter())) {
                    valid.add(server);
                    factors += server.factor;
                }
            }
        }
        if (factors > 0) {
            int number = random.nextInt(factors);
            for (WSServer server : valid) {
                number -= server.factor;
                if (number < 0) {
                    return server;
                }
            }
        }
        return null;
    }

    public void increaseTotal(String url) {
        WSServer server = findServer(url);
        if (server != null) {
            server.increaseTotal();
        }
    }

    public void increaseSuccess(String url) {
        WSServer server = findServer(url);
        if (server != null) {
            server.increaseSuccess();
        }
    }

    public void increaseFailed(String url) {
        WSServer server = findServer(url);
        if (server != null) {
            server.increaseFailed(getGiveupAfter());
        }
    }
}
