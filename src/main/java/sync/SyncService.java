package sync;

import com.melrizo.player.util.AppUtils;
import com.melrizo.player.util.Logger;
import com.melrizo.player.util.synctime.client.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sync play on the LAN: keeps the shared clock that synced players compute their slide position
 * from (now), the hosts on the LAN, and the running sync sessions of the player.
 */
public class SyncService {
  private final List<SyncListener> listeners = new CopyOnWriteArrayList<>();
  private final List<Host> hosts = new CopyOnWriteArrayList<>();
  private final List<String> sessions = new CopyOnWriteArrayList<>();
  private volatile Host connectedHost;

  /**
   * The shared time: network time, the same on every synced player.
   */
  public long now() {
    return AppUtils.getTrueTimeMillis();
  }

  public void setHost(Host host) {
    Logger.log("SyncService::setHost " + (host != null ? host.address.getHostAddress() : null));
    if (host != null && !hosts.contains(host)) hosts.add(host);
    connectedHost = host;
    for (SyncListener listener : listeners) {
      listener.onSyncStatusChanged(host != null ? 1 : 0, 0);
    }
  }

  public Host getConnectedHost() {
    return connectedHost;
  }

  public List<Host> getHosts() {
    return new ArrayList<>(hosts);
  }

  public List<String> getServerAddresses() {
    List<String> addresses = new ArrayList<>();
    for (Host host : hosts) {
      addresses.add(host.address.getHostAddress());
    }
    return addresses;
  }

  public void startSession(String sessionId, String config) {
    Logger.log("SyncService::startSession " + sessionId);
    if (!sessions.contains(sessionId)) sessions.add(sessionId);
    for (SyncListener listener : listeners) {
      listener.onSyncCheck();
    }
  }

  public void stopSession(String sessionId) {
    sessions.remove(sessionId);
  }

  /**
   * Shares the slide index the session plays; only a running session sends.
   */
  public void sendIndex(String sessionId, int index) {
    if (!sessions.contains(sessionId)) return;
    for (SyncListener listener : listeners) {
      listener.onSyncEvent();
    }
  }

  public void addListener(SyncListener listener) {
    if (!listeners.contains(listener)) listeners.add(listener);
  }

  public void removeListener(SyncListener listener) {
    listeners.remove(listener);
  }
}
