package com.melrizo.player.util.synctime.client;

import java.net.InetAddress;

/**
 * A player on the LAN that serves the shared sync-play time.
 */
public class Host {
  public final InetAddress address;
  public final int port;

  public Host(InetAddress address, int port) {
    this.address = address;
    this.port = port;
  }
}
