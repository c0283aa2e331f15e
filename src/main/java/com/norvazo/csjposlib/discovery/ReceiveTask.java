/*
 * Runs on the receive thread started by SlpDiscovery.search. It waits for the receiving flag, then
 * repeatedly drains every multicast socket, keeping packets shaped like SLP service replies. For
 * each new source IP it records the address and builds a ServiceInfo from the attributes in the
 * reply's URL string. It stops when receiving is cleared or timeoutSeconds have passed since
 * searchStartTime. Its finally block clears the shared flags and closes the sockets, which also
 * ends SendTask's loop.
 */
package com.norvazo.csjposlib.discovery;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

final class ReceiveTask implements Runnable
{
  private SlpDiscovery owner;

  private ReceiveTask(SlpDiscovery owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    // 1 means no socket has been drained yet. It becomes 0 after a pass over a non-null socket, or
    // 2003 on a socket or IO error.
    owner.receiveStatus = 1;
    owner.receiveActive = true;
    byte[] data = new byte[1024];
    // wait until receiving is enabled or the search has timed out
    while (!owner.receiving)
    {
      // searchStartTime stays 0 until search has started the send thread, so the timeout cannot
      // end this wait before then.
      if ((owner.searchStartTime != 0L) && (System.currentTimeMillis() >= this.owner.searchStartTime + owner.timeoutSeconds * 1000)) {
        break;
      }
    }
    try
    {
      int result = -1;
      while (owner.receiving)
      {

        for (MulticastSocket socket: owner.sockets)
        {
          result = -1;
          // Reads one socket until a receive times out after socketTimeoutMs or yields an empty
          // packet, then moves to the next socket.
          while ((socket != null) && (result != 0))
          {
            DatagramPacket packet = new DatagramPacket(data, data.length);
            result = 0;
            try
            {
              socket.receive(packet);
              result = packet.getLength();
            }
            catch (SocketTimeoutException e)
            {
              result = 0;
            }
            if (result >= 20)
            {
              byte[] buf = packet.getData();
              boolean isValid;
              // SLP v1 service reply without an error code
              if ((buf[0] == 1) && (buf[1] == 2) && (buf[12] == 0) && (buf[13] == 0))
              {
                // Big-endian URL length. For bytes 0x00 and 0x2A it is 42, so the packet must be
                // at least 62 bytes for the URL to fit after the 20-byte header.
                int urlLengthWithLang = (buf[18] & 0xFF) << 8 | buf[19] & 0xFF;
                if (urlLengthWithLang <= result - 20)
                {
                  byte[] urlSttingBuf = new byte[urlLengthWithLang];
                  System.arraycopy(buf, 20, urlSttingBuf, 0, urlLengthWithLang);
                  String addressStringAfterLang = new String(urlSttingBuf);

                  addressStringAfterLang.endsWith(";");
                  isValid = true;
                }
                else
                {
                  isValid = false;
                }
              }
              else
              {
                isValid = false;
              }

              if (isValid)
              {
                String ip = packet.getAddress().getHostAddress();
                // Only the first valid reply from each source IP is kept, and search clears both
                // lists before each run.
                if ((owner.foundAddresses.isEmpty()) || (!owner.foundAddresses.contains(ip)))
                {
                  owner.foundAddresses.add(ip);
                  ServiceInfo si = new ServiceInfo();
                  int urlLengthWithLangInner = (buf[18] & 0xFF) << 8 | buf[19] & 0xFF;
                  byte[] urlSttingBufInner = new byte[urlLengthWithLangInner];
                  System.arraycopy(buf, 20, urlSttingBufInner, 0, urlLengthWithLangInner);

                  String replyString = new String(urlSttingBufInner);
                  si.group = ip;
                  si.product = SlpDiscovery.extractAttribute(replyString, "x-seh-product");
                  si.name = SlpDiscovery.extractAttribute(replyString, "x-seh-name");
                  si.mode = SlpDiscovery.extractAttribute(replyString, "x-seh-mode");
                  si.version = SlpDiscovery.extractAttribute(replyString, "x-seh-ver");
                  si.netType = SlpDiscovery.extractAttribute(replyString, "x-seh-nettype");
                  si.model = SlpDiscovery.extractAttribute(replyString, "x-seh-product");
                  si.macAddress = "";
                  // derive the MAC address from a name of the form "IC" + 6 hex digits
                  if ((si.name != null) && (si.name.length() == 8) && (si.name.startsWith("IC"))) {
                    si.macAddress = ("00:C0:EB:" + si.name.substring(2));
                    si.macAddress = new StringBuilder(si.macAddress).insert(11, ":").toString();
                    si.address = si.macAddress = new StringBuilder(si.macAddress).insert(14, ":").toString();
                  }
                  // localAddress becomes the first non-loopback IPv4 address of the interface this
                  // socket uses for multicast.
                  String[] nicAddresses=SlpDiscovery.getInterfaceIpv4Addresses(socket.getNetworkInterface());
                  if ((nicAddresses != null) && (!nicAddresses[0].isEmpty()))
                  {
                    si.localAddress = nicAddresses[0];
                  }
                  owner.foundServices.add(si);
                }
              }
            }
          }
          if (socket != null) {
            owner.receiveStatus = 0;
          }
        }
        if ((owner.searchStartTime != 0L) && (System.currentTimeMillis() >= owner.searchStartTime + owner.timeoutSeconds * 1000)) {
          break;
        }
      }

    }
    catch (SocketException ex)
    {
      owner.receiveStatus = 2003;
      Log.e("IF1_ES01", "recvUDP SocketException:" + ex.getMessage());
    }
    catch (IOException ex)
    {
      owner.receiveStatus = 2003;
      Log.e("IF1_ES01", "recvUDP IOException:" + ex.getMessage());
    }
    finally
    {
      // Runs on every exit, so SendTask's loop, which needs sending, stops too and the sockets are
      // released.
      owner.receiving = false;
      owner.sending = false;
      owner.closeSockets();
    }
    owner.receiveActive = false;
  }

  ReceiveTask(SlpDiscovery owner, byte byte0)
  {
    this(owner);
  }
}
