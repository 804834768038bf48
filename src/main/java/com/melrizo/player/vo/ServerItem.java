/*
 * Holds one API server's identity and the health record that ServerConfig uses to decide whether
 * to call it. increaseTotal, increaseSuccess and increaseFailed update the counters and the
 * millisecond timestamps, and isValid turns them into a yes or no for a given retry delay.
 */
package com.melrizo.player.vo;

public class ServerItem {
    public final String domain;
    public final int factor;
    public final boolean isMainly;

    public double total;
    public double success;
    public double failed;
    public long lastCall;
    public long lastSuccess;
    public boolean isActive;
    public long firstFailed;
    public long inactiveTime;
    public long lastFailed;

    public ServerItem(String domain, int factor, boolean isMainly) {
        this.domain = domain;
        this.factor = factor;
        this.isMainly = isMainly;
        this.isActive = true;
    }

    public void increaseTotal() {
        long current = System.currentTimeMillis();
        total++;
        lastCall = current;
    }

    /**
     * A success clears the failure window, and on an inactive server it also reactivates it.
     */
    public void increaseSuccess() {
        success++;
        lastSuccess = System.currentTimeMillis();
        firstFailed = 0;
        if (!isActive) {
            isActive = true;
            inactiveTime = 0;
        }
    }

    /**
     * Only a non-primary active server can be deactivated. The first failure starts the window,
     * and a later failure more than giveUpAfter ms after it marks the server inactive; with
     * 180000, failures at t and t+200000 deactivate it. A failure on an inactive server restarts
     * its retry wait.
     */
    public void increaseFailed(long giveUpAfter) {
        long current = System.currentTimeMillis();
        failed++;

        if (!isActive) {
            inactiveTime = current;
        } else if (!isMainly) {
            if (firstFailed == 0) {
                firstFailed = current;
            } else if (current - firstFailed > giveUpAfter) {
                isActive = false;
                inactiveTime = current;
            }
        }

        lastFailed = current;
    }

    /**
     * Valid when active, or when more than retryAfter ms have passed since the server was marked
     * inactive or last failed while inactive.
     */
    public boolean isValid(int retryAfter) {
        long current = System.currentTimeMillis();
        return isActive || (current - inactiveTime > retryAfter);
    }

    @Override
    public String toString() {
        return "ServerItem{" +
                "domain='" + domain + '\'' +
                ", factor=" + factor +
                ", isMainly=" + isMainly +
                ", total=" + (int)total +
                ", success=" + (int)success +
                ", failed=" + (int)failed +
                ", lastCall=" + lastCall +
                ", lastSuccess=" + lastSuccess +
                ", isActive=" + isActive +
                ", firstFailed=" + firstFailed +
                ", inactiveTime=" + inactiveTime +
                ", lastFailed=" + lastFailed +
                '}';
    }
}
