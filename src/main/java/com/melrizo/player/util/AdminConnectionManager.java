/*
 * Keeps the set of connected admin sources and passes the new count to every listener, but only
 * when a call really adds or removes a source. The set is guarded by its own lock, and listeners
 * are called after that lock is released.
 */
package com.melrizo.player.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the admin apps connected to this device (1: Wi-Fi admin, 2: setup admin) and tells the
 * listeners the count whenever it changes.
 */
public class AdminConnectionManager {
  public interface AdminListener {
    void onAdminConnected(int count);
  }

  private final Set<Integer> connected = new HashSet<>();
  private final List<AdminListener> listeners = new CopyOnWriteArrayList<>();

  public void setAdminConnected(int source, boolean isConnected) {
    int count;
    synchronized (connected) {
      // add and remove return false for a repeated connect or for a disconnect of an absent
      // source, so connecting source 1 twice notifies once, with count 1.
      boolean changed = isConnected ? connected.add(source) : connected.remove(source);
      if (!changed) return;
      count = connected.size();
    }
    Logger.log("AdminConnectionManager::setAdminConnected " + source + " " + isConnected + ", count: " + count);
    for (AdminListener listener : listeners) {
      listener.onAdminConnected(count);
    }
  }

  public void addListener(AdminListener listener) {
    listeners.add(listener);
  }

  public void removeListener(AdminListener listener) {
    listeners.remove(listener);
  }
}
