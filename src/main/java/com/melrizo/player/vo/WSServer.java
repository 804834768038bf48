/*
 * Describes a websocket server with a path and a weight, plus the same kind of health record that
 * ServerItem keeps. Unlike ServerItem, any active server can be deactivated by failures, since
 * there is no primary flag.
 */
package com.melrizo.player.vo;

import java.util.ArrayList;
import java.util.List;

public class WSServer {
    public String url;
    public int factor;
    public String wsPath;

    public double total;
    public double success;
    public double failed;
    public long lastCall;
    public long lastSuccess;
    public boolean isActive;
    public long firstFailed;
    public long inactiveTime;
    public long lastFailed;

    /**
     * Leaves every field at its default, so isActive starts false; the three-argument constructor
     * is the one that starts a server active.
     */
    public WSServer() {
    }

    public WSServer(String url, String wsPath, int factor) {
        this.url = url;
        this.wsPath = wsPath;
        this.factor = factor;
        this.isActive = true;
    }

    public void increaseTotal() {
        long current = System.currentTimeMillis();
        total++;
        lastCall = current;
    }

    public void increaseSuccess() {
        success++;
        lastSuccess = System.currentTimeMillis();
        firstFailed = 0;
        if (!isActive) {
            this.isActive = true;
            inactiveTime = 0;
        }
    }

    /**
     * The first failure on an active server starts the window, and a failure more than giveUpAfter
     * ms after it deactivates the server. A failure while inactive moves inactiveTime forward and
     * so restarts the retry wait.
     */
    public void increaseFailed(long giveUpAfter) {
        long current = System.currentTimeMillis();
        failed++;

        if (isActive) {
            if (firstFailed == 0) {
                firstFailed = current;
            } else if (current - firstFailed > giveUpAfter) {
                isActive = false;
                inactiveTime = current;
            }
        } else {
            inactiveTime = current;
        }
        lastFailed = current;
    }

    /**
     * Valid when active, or when more than retryAfter ms have passed since inactiveTime.
     */
    public boolean isValid(int retryAfter) {
        long current = System.currentTimeMillis();
        return isActive || (current - inactiveTime > retryAfter);
    }

    @Override
    public String toString() {
        return "WSServer{" +
                "url='" + url + '\'' +
                ", factor=" + factor +
                ", wsPath='" + wsPath + '\'' +
                ", total=" + total +
                ", success=" + success +
                ", failed=" + failed +
                ", lastCall=" + lastCall +
                ", lastSuccess=" + lastSuccess +
                ", isActive=" + isActive +
                ", firstFailed=" + firstFailed +
                ", inactiveTime=" + inactiveTime +
                ", lastFailed=" + lastFailed +
                '}';
    }

    /**
     * Returns a fixed list of two servers with equal factor 50 and the same path.
     */
    public static List<WSServer> mockTest() {
        List<WSServer> servers = new ArrayList<>();
        servers.add(new WSServer("https://ws-prod-1.signage.example/", "/ws", 50));
        servers.add(new WSServer("https://ws-prod-2.signage.example/", "/ws", 50));
        return servers;
    }
}
