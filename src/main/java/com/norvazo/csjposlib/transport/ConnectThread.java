/*
 * Makes one TCP connect attempt on its own thread. The new Socket is stored directly in the owning
 * SocketConnection's public socket field, and the outcome goes into the volatile connected flag,
 * which the caller reads after join.
 */
package com.norvazo.csjposlib.transport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

final class ConnectThread
  extends Thread
{
  private InetSocketAddress address = null;
  public volatile boolean connected;
  private SocketConnection owner = null;
  private int timeout = 0;
  
  public ConnectThread(SocketConnection owner, InetSocketAddress address, int timeout)
  {
    this.owner = owner;
    this.address = address;
    this.timeout = timeout;
    connected = false;
  }
  
  @Override
  public final void run()
  {
    owner.socket = null;
    try
    {
      owner.socket = new Socket();
      owner.socket.connect(address, timeout);
      connected = true;
    }
    catch (IOException e)
    {
      connected = false;
    }
  }
}
