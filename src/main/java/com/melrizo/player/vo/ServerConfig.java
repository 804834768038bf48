/*
 * Keeps the list of API servers with a health record for each, picks a domain for each request,
 * and chooses the next domain to try after a failure. populateConfig rebuilds the list from a
 * DeviceConfig and uses genServerItem to carry each domain's counters and active state across the
 * rebuild. Callers report outcomes through increaseTotal, increaseSuccess and increaseFailed,
 * which update the matching ServerItem. getDomain makes a weighted random pick by factor, and
 * getNextDomain walks the list; both skip servers that are inactive and not yet due for retry. The
 * fallback server sits in the list with factor 0, so the weighted pick and the walks skip it, and
 * getNextDomain returns it only as a last resort.
 */
package com.melrizo.player.vo;

import android.text.TextUtils;

import com.melrizo.player.util.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ServerConfig {
    public List<ServerItem> serverItems;
    public String fallbackApiServerURL;
    /**
     * Seconds a non-primary server may keep failing before it is deactivated; zero or less means
     * the 180-second default in getApiServerURLGiveupAfter.
     */
    public int apiServerURLGiveupAfter;
    /**
     * Seconds an inactive server waits before it counts as valid again; zero or less means the
     * 30-minute default.
     */
    public int apiServerURLRetryAfter;
    public String fileCdnURL;

    /**
     * Exact domain match that returns the first item in list order, or null when none matches or
     * the list is unset.
     */
    private ServerItem findServerItem(String domain) {
        if (serverItems != null) {
            for (ServerItem item: serverItems) {
                if (item.domain.equals(domain)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Matches when the item's domain is a prefix of the full request URL, so success and failure
     * reports can pass the URL they called. The first prefix match in list order wins, and url
     * must be non-null whenever the list has items.
     */
    private ServerItem findServerItemWithUrl(String url) {
        if (serverItems != null) {
            for (ServerItem item: serverItems) {
                if (url.indexOf(item.domain) == 0) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Builds a fresh item with the new factor and primary flag but copies every runtime statistic
     * and the active state from any existing item with the same domain, so reloading the config
     * keeps each server's health history.
     */
    public ServerItem genServerItem(String domain, int factor, boolean isMainly) {
        ServerItem item = new ServerItem(domain, factor, isMainly);
        ServerItem existingItem = findServerItem(domain);
        if (existingItem != null) {
            item.total = existingItem.total;
            item.success = existingItem.success;
            item.failed = existingItem.failed;
            item.lastCall = existingItem.lastCall;
            item.lastSuccess = existingItem.lastSuccess;
            item.isActive = existingItem.isActive;
            item.firstFailed = existingItem.firstFailed;
            item.inactiveTime = existingItem.inactiveTime;
            item.lastFailed = existingItem.lastFailed;
        }
        return item;
    }

    /**
     * Servers with factor 0 or below are left out, including the fallback entry added by
     * populateConfig. The result is a new list, and it is empty when serverItems is null.
     */
    List<ServerItem> getValidServerItems() {
        List<ServerItem> items = new ArrayList<>();
        if (serverItems != null) {
            for (ServerItem item: this.serverItems) {
                if (item.factor > 0) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    public void populateConfig(com.melrizo.player.vo.DeviceConfig config) {
        if (config == null) {
            return;
        }
        // Scalar settings are overwritten only when the incoming value is set, so a partial config
        // keeps earlier values. fileCdnURL is the exception and is copied even when it is null or
        // empty.
        if (!TextUtils.isEmpty(config.fallbackApiServerURL)) {
            this.fallbackApiServerURL = config.fallbackApiServerURL;
        }
        if (config.apiServerURLGiveupAfter > 0) {
            this.apiServerURLGiveupAfter = config.apiServerURLGiveupAfter;
        }
        if (config.apiServerURLRetryAfter > 0) {
            this.apiServerURLRetryAfter = config.apiServerURLRetryAfter;
        }
        fileCdnURL = config.fileCdnURL;
        List<ApiServer> configApiServers = config.apis;
        // The server list is replaced only when the config brings at least one API server;
        // otherwise the old list and its statistics stay.
        if (configApiServers != null && !configApiServers.isEmpty()) {
            List<ServerItem> newServerItems = new ArrayList<>();
            for (int i=0; i<configApiServers.size(); i++) {
                ApiServer apiServer = configApiServers.get(i);
                // Only the first API server is marked as primary, which in ServerItem exempts it
                // from being deactivated by failures.
                newServerItems.add(genServerItem(apiServer.url, apiServer.factor, i == 0));
            }
            if (!TextUtils.isEmpty(config.fallbackApiServerURL)) {
                // Factor 0 keeps the fallback out of weighted picks, while findServerItemWithUrl
                // can still match it and record its statistics.
                newServerItems.add(genServerItem(config.fallbackApiServerURL,0, false));
            }
            this.serverItems = newServerItems;
        }
    }

    /**
     * Converts seconds to milliseconds, so a value of 60 gives 60000.
     */
    private int getApiServerURLGiveupAfter() {
        return apiServerURLGiveupAfter > 0 ? apiServerURLGiveupAfter * 1000 : 180000;
    }

    /**
     * Same conversion as the give-up value, with a default of 1800000 ms.
     */
    private int getApiServerURLRetryAfter() {
        return apiServerURLRetryAfter > 0 ? apiServerURLRetryAfter * 1000 : 1800000;
    }

    /**
     * Counted by exact domain, unlike success and failure, which are matched by URL prefix.
     */
    public void increaseTotal(String domain) {
        ServerItem item = findServerItem(domain);
        if (item != null) {
            item.increaseTotal();
        }
    }

    public void increaseSuccess(String url) {
        ServerItem item = findServerItemWithUrl(url);
        if (item != null) {
            item.increaseSuccess();
        }
    }

    public void increaseFailed(String url) {
        ServerItem item = findServerItemWithUrl(url);
        if (item != null) {
            // The give-up window is passed in milliseconds.
            item.increaseFailed(getApiServerURLGiveupAfter());
        }
    }

    /**
     * callingDomains lists the domains already tried for this request, the last being the one that
     * just failed. Returns null when that list is empty or no server has a positive factor, and in
     * that case the fallback is not considered.
     */
    public String getNextDomain(List<String> callingDomains) {
        String nextDomain = null;
        List<ServerItem> serverItems = getValidServerItems();
        if (callingDomains != null && !callingDomains.isEmpty() && !serverItems.isEmpty()) {
            String currentDomain = callingDomains.get(callingDomains.size() - 1);
            int currentIndex = -1;
            for (int i=0; i<serverItems.size(); i++) {
                if (serverItems.get(i).domain.equals(currentDomain)) {
                    currentIndex = i;
                    break;
                }
            }
            // Searches after the current position first, then wraps around from the start,
            // skipping domains already tried and inactive servers not yet due for retry. For
            // example, with valid A, B and C, calls [B] and C inactive, nothing qualifies after B,
            // so the wrap returns A.
            if (currentIndex > -1) {
                for (int i=currentIndex + 1; i<serverItems.size(); i++) {
                    ServerItem item = serverItems.get(i);
                    if (!callingDomains.contains(item.domain) &&
                            item.isValid(getApiServerURLRetryAfter())) {
                        nextDomain = item.domain;
                        break;
                    }
                }
                if (TextUtils.isEmpty(nextDomain)) {
                    for (int i=0; i<currentIndex; i++) {
                        ServerItem item = serverItems.get(i);
                        if (!callingDomains.contains(item.domain) &&
                                item.isValid(getApiServerURLRetryAfter())) {
                            nextDomain = item.domain;
                            break;
                        }
                    }
                }
            } else {
                // When the current domain is not among the valid servers, this loop has no break
                // and no validity check, so it ends on the last valid server not yet tried.
                for (ServerItem item: serverItems) {
                    if (!callingDomains.contains(item.domain)) {
                        nextDomain = item.domain;
                    }
                }
            }
            // Last resort is the fallback URL, unless it was already tried.
            if (TextUtils.isEmpty(nextDomain) && !TextUtils.isEmpty(fallbackApiServerURL) &&
                    !callingDomains.contains(fallbackApiServerURL)) {
                nextDomain = fallbackApiServerURL;
            }
        }

        return nextDomain;
    }

    /**
     * A single-item list returns that domain whatever its factor or state. With more items only
     * positive factors take part, and null comes back when every factor is zero or the list is
     * empty.
     */
    public String getDomain(Random random) {
        String domain = null;
        if (serverItems != null && !serverItems.isEmpty()) {
            if (serverItems.size() > 1) {
                List<ServerItem> validServerItems = new ArrayList<>();
                int validFactors = 0;
                for (ServerItem item: this.serverItems) {
                    if (item.factor > 0) {
                        validFactors += item.factor;
                        validServerItems.add(item);
                    }
                }
                if (validFactors > 0) {
                    domain = randomServerItem(random, validServerItems, validFactors);
                }
            } else {
                domain = serverItems.get(0).domain;
            }

        }

        return domain;
    }

    /**
     * Weighted pick. For factors 50, 30 and 20, nextInt(100) might give 65: 65-50=15, then
     * 15-30<0, so the second server is chosen. If the chosen server is not due for retry, it draws
     * again, unless no server is due, in which case the drawn one is kept.
     */
    private String randomServerItem(Random random, List<ServerItem> validServerItems,
                                    int validFactors) {
        int randomNumber;
        // The draw is made while holding this config's monitor, so concurrent picks on the same
        // config do not call the shared Random at the same time.
        synchronized (this) {
            randomNumber = random.nextInt(validFactors);
        }
        String domain = null;

        // The drawn number is below validFactors, which equals the sum of these factors, so
        // subtracting each factor in turn always goes below zero at some item, and that item's
        // cumulative range holds the number.
        for (ServerItem item: validServerItems) {
            randomNumber = randomNumber - item.factor;
            if (randomNumber < 0) {
                if (item.isValid(getApiServerURLRetryAfter())) {
                    domain = item.domain;
                } else if (hasValidServerItem(validServerItems)) {
                    domain = randomServerItem(random, validServerItems, validFactors);
                } else {
                    domain = item.domain;
                }
                break;
            }
        }
        return domain;
    }

    /**
     * True when at least one server is active or past the retry delay.
     */
    private boolean hasValidServerItem(List<ServerItem> items) {
        for (ServerItem item: items) {
            if (item.isValid(getApiServerURLRetryAfter())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one line per server, each preceded by a newline and numbered from 1. Factor and
     * isActive appear only for servers with a positive factor, so the fallback entry lists just
     * its counters and last success time.
     */
    public String getServerConfigInfo() {
        StringBuilder info = new StringBuilder();
        if (serverItems != null) {
            for (int i=0; i<serverItems.size(); i++) {
                info.append("\n");
                ServerItem item = serverItems.get(i);
                String serverInfo = "domain=" + item.domain
                        + (item.factor > 0 ? (", factor=" + item.factor + ", isActive=" + item.isActive) : "")
                        + ", total=" + (int)item.total
                        + ", success=" + (int)item.success
                        + ", lastSuccess=" + DateUtils.formatTimeMillis(item.lastSuccess);
                info.append("Api ").append(i+1).append(": ").append(serverInfo);
            }
        }
        return info.toString();
    }

    @Override
    public String toString() {
        return "ServerConfig{" +
                "serverItems=" + serverItems +
                ", fallbackApiServerURL='" + fallbackApiServerURL + '\'' +
                ", apiServerURLGiveupAfter=" + apiServerURLGiveupAfter +
                ", apiServerURLRetryAfter=" + apiServerURLRetryAfter +
                '}';
    }
}
