package sync;

import android.os.Handler;
import android.os.Looper;

import app.device.AppPreferences;

import com.melrizo.player.util.AppUtils;
import com.melrizo.player.util.Logger;
import com.melrizo.player.util.synctime.client.Host;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Sync play on the LAN. While a sync session runs in host mode (sync-play mode 1), the player
 * answers time requests on its UDP port and asks the LAN's broadcast address for the time every
 * second: every player that answers is a host. Once the host the player picked (setHost, or the
 * stored one its session starts with) answers, its time is the shared time (now) that synced
 * players compute their slide position from.
 */
public class SyncService {
  private static final int MODE_HOST = 1;

  private final AppPreferences preferences;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final Executor sender = Executors.newSingleThreadExecutor();
  private final List<SyncListener> listeners = new CopyOnWriteArrayList<>();
  private final List<Host> hosts = new CopyOnWriteArrayList<>();
  private final List<String> sessions = new CopyOnWriteArrayList<>();
  private volatile Host connectedHost;
  private volatile String storedHost;
  /** The connected host's time less this device's clock, once the host has answered. */
  private volatile Long hostOffset;
  private DatagramSocket socket;

  public SyncService(AppPreferences preferences) {
    this.preferences = preferences;
  }

  /**
   * The shared time: the connected host's, else network time.
   */
  public long now() {
    Long offset = hostOffset;
    return offset != null ? System.currentTimeMillis() + offset : AppUtils.getTrueTimeMillis();
  }

  public void setHost(Host host) {
    Logger.log("SyncService::setHost " + (host != null ? host.address.getHostAddress() : null));
    connectedHost = host;
    hostOffset = null;
    notifyListeners(false);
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

  /**
   * In host mode, joins the LAN and follows the host stored in config once it answers; in any
   * other mode, leaves it.
   */
  public void startSession(String sessionId, String config) {
    Logger.log("SyncService::startSession " + sessionId + ", " + config);
    if (!sessions.contains(sessionId)) sessions.add(sessionId);
    if (preferences.getSyncPlayTime() == MODE_HOST) {
      storedHost = config;
      open();
    } else {
      close();
    }
    for (SyncListener listener : listeners) {
      listener.onSyncCheck();
    }
  }

  public void stopSession(String sessionId) {
    sessions.remove(sessionId);
    if (sessions.isEmpty()) close();
  }

  /**
   * Shares the slide index the session plays with the players on the LAN; only a running session
   * sends.
   */
  public void sendIndex(String sessionId, int index) {
    DatagramSocket socket = this.socket;
    if (!sessions.contains(sessionId) || socket == null) return;
    sender.execute(() -> send(socket, "index " + index, null, 0));
  }

  public void addListener(SyncListener listener) {
    if (!listeners.contains(listener)) listeners.add(listener);
  }

  public void removeListener(SyncListener listener) {
    listeners.remove(listener);
  }

  private synchronized void open() {
    if (socket != null) return;
    try {
      DatagramSocket opened = new DatagramSocket(preferences.getSyncPlayPort());
      opened.setBroadcast(true);
      opened.setSoTimeout(1_000);
      socket = opened;
      new Thread(() -> listen(opened), "sync-play").start();
    } catch (IOException e) {
      Logger.log("SyncService::open " + e);
    }
  }

  private synchronized void close() {
    if (socket == null) return;
    socket.close();
    socket = null;
    connectedHost = null;
    hostOffset = null;
    notifyListeners(false);
  }

  /**
   * Answers time requests with now() and asks the LAN for the time once a second. A message is
   * "sync asked" (a request), "sync asked time" (an answer) or "index n" (a host's slide index).
   */
  private void listen(DatagramSocket socket) {
    byte[] buffer = new byte[64];
    long asked = 0;
    while (!socket.isClosed()) {
      try {
        if (System.currentTimeMillis() - asked >= 1_000) {
          asked = System.currentTimeMillis();
          send(socket, "sync " + asked, null, 0);
        }
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        socket.receive(packet);
        String[] words = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII).split(" ");
        if (words[0].equals("index")) {
          mainHandler.post(() -> {
            for (SyncListener listener : listeners) {
              listener.onSyncEvent();
            }
          });
        } else if (words.length == 2) {
          send(socket, "sync " + words[1] + " " + now(), packet.getAddress(), packet.getPort());
        } else {
          onAnswer(packet.getAddress(), packet.getPort(), Long.parseLong(words[1]), Long.parseLong(words[2]));
        }
      } catch (SocketTimeoutException e) {
        // nothing heard for a second: time to ask again
      } catch (IOException | RuntimeException e) {
        if (!socket.isClosed()) Logger.log("SyncService::listen " + e);
      }
    }
  }

  /**
   * A player that answers is listed as a host; the connected host's answer sets the shared time,
   * taking the request's way there as half its round trip.
   */
  private void onAnswer(InetAddress address, int port, long asked, long time) {
    long offset = time - (asked + System.currentTimeMillis()) / 2;
    Host host = null;
    for (Host known : hosts) {
      if (known.address.equals(address)) host = known;
    }
    boolean changed = host == null;
    if (host == null) {
      host = new Host(address, port);
      hosts.add(host);
    }
    if (connectedHost == null && address.getHostAddress().equals(storedHost)) connectedHost = host;
    Host connected = connectedHost;
    boolean clockTaken = false;
    if (connected != null && connected.address.equals(address)) {
      clockTaken = hostOffset == null;
      hostOffset = offset;
    }
    if (changed || clockTaken) notifyListeners(clockTaken);
  }

  /**
   * Sends to the given address, or to the LAN's broadcast address on the sync-play port.
   */
  private void send(DatagramSocket socket, String message, InetAddress address, int port) {
    try {
      byte[] data = message.getBytes(StandardCharsets.US_ASCII);
      InetAddress to = address != null ? address : InetAddress.getByName(preferences.getSyncPlayBroadcast());
      socket.send(new DatagramPacket(data, data.length, to, address != null ? port : preferences.getSyncPlayPort()));
    } catch (IOException e) {
      Logger.log("SyncService::send " + e);
    }
  }

  /**
   * Tells the listeners on the main thread; a newly taken clock also has them check their playback.
   */
  private void notifyListeners(boolean clockTaken) {
    int status = connectedHost != null ? 1 : 0;
    mainHandler.post(() -> {
      for (SyncListener listener : listeners) {
        listener.onSyncStatusChanged(status, 0);
        if (clockTaken) listener.onSyncCheck();
      }
    });
  }
}
