/*
 * Runs on the send thread started by SlpDiscovery.search. It builds one SLP service request for a
 * fixed service type and multicasts it from every socket every sendIntervalMs. This continues
 * while sending is set, the sockets exist and the receive task is active. The first successful
 * send sets sendStatus to 0 and sets sendDone, which releases search's wait.
 */
package com.norvazo.csjposlib.discovery;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

final class SendTask implements Runnable
{
  private SlpDiscovery owner;

  private SendTask(SlpDiscovery owner)
  {
    this.owner = owner;
  }

  SendTask(SlpDiscovery owner, byte byte0)
  {
    this(owner);
  }

  @Override
  public final void run()
  {
    this.owner.sendStatus = 2002;
    this.owner.sendActive = true;
    this.owner.sendDone = false;
    byte[] srvtype = "service:x-sehps://".getBytes();


    // SLP v1 service request: 16-byte header (language "en") followed by the service type
    int p_size = 16 + srvtype.length;
    byte[] p_data = new byte[p_size];
    byte cnt = 0;
    p_data[cnt] = 1;
    cnt++;

    p_data[cnt] = 1;
    cnt++;

    // Bytes 2 and 3 hold the total packet size big-endian. The 18-byte service type gives 34,
    // written as 0x00 and 0x22, and bytes 14 and 15 become 0x00 and 0x12.
    p_data[cnt] = ((byte)(p_size >> 8));
    cnt++;

    p_data[cnt] = ((byte)p_size);
    cnt++;

    p_data[cnt] = 0;
    cnt++;
    p_data[cnt] = 0;
    cnt++;

    p_data[cnt] = 101;
    cnt++;
    p_data[cnt] = 110;
    cnt++;
    p_data[cnt] = 0;
    cnt++;
    p_data[cnt] = 0;
    cnt++;

    p_data[cnt] = 0;
    cnt++;
    p_data[cnt] = 0;
    cnt++;

    p_data[cnt] = 0;
    cnt++;
    p_data[cnt] = 0;
    cnt++;

    p_data[cnt] = ((byte)(srvtype.length >> 8));
    cnt++;

    p_data[cnt] = ((byte)srvtype.length);
    cnt++;
    System.arraycopy(srvtype, 0, p_data, cnt, srvtype.length);
    try
    {
      // Because this loop needs receiveActive, search starts ReceiveTask before this task.
      while ((owner.sending) && (owner.sockets != null) && (owner.receiveActive))
      {
        for (MulticastSocket socket: owner.sockets)
        {
          if (socket != null) {
            for (String gpAddress: SlpDiscovery.getMulticastAddresses())
            {
              InetSocketAddress sa = new InetSocketAddress(gpAddress, 427);
              DatagramPacket packet =new DatagramPacket(p_data, p_size, sa);
              socket.send(packet);
              this.owner.sendStatus = 0;
              this.owner.sendDone = true;
            }
          }
        }
        Thread.sleep(this.owner.sendIntervalMs);
      }
    }
    catch (InterruptedException ex)
    {
      owner.sendStatus = 2002;
      Log.e("IF1_ES01", "sendUDP InterruptedException:" + ex.getMessage());
    }
    catch (SocketException ex)
    {
      owner.sendStatus = 2002;
      Log.e("IF1_ES01", "sendUDP SocketException:" + ex.getMessage());
    }
    catch (IOException ex)
    {
      owner.sendStatus = 2002;
      Log.e("IF1_ES01", "sendUDP IOException:" + ex.getMessage());
    }
    finally
    {
      // sendDone is set here as well so search's wait ends even when no packet was sent. Clearing
      // receiving also stops ReceiveTask.
      owner.sendDone = true;
      owner.receiving = false;
      owner.sending = false;
      owner.closeSockets();
    }
    owner.sendActive = false;

  }
}
