/*
 * Finds networked devices by SLP multicast. search opens one multicast socket per local IPv4
 * address, starts ReceiveTask and SendTask threads over them, and returns once the first request
 * is out. The threads share this object's volatile flags, lists and sockets. Either task's exit
 * clears receiving and sending and closes the sockets, which stops the other. Results are read
 * with getAddresses and getServices, and stop ends both threads, waiting up to two seconds for
 * each.
 */
package com.norvazo.csjposlib.discovery;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public final class SlpDiscovery
{
  /**
   * Null when closed. closeSockets sets it back to null, and search builds new sockets only in
   * that case.
   */
  MulticastSocket[] sockets = null;
  int sendIntervalMs = 1200;
  int timeoutSeconds;
  volatile boolean receiving;
  volatile boolean receiveActive;
  volatile boolean sending;
  volatile boolean sendActive;
  volatile boolean sendDone;
  ArrayList foundAddresses;
  ArrayList foundServices;
  long searchStartTime;
  /**
   * Both start at 2000. 0 means the task worked (a socket drained, a packet sent), while 2003 for
   * receive or 2002 for send means a failure.
   */
  int receiveStatus;
  int sendStatus;
  private Thread receiveThread;
  private Thread sendThread;
  private int socketTimeoutMs;

  public SlpDiscovery()
  {
    this.receiving = false;
    this.receiveActive = false;
    this.sending = false;
    this.sendActive = false;
    this.sendDone = false;
    this.timeoutSeconds = 10;
    this.sendIntervalMs = 1200;
    this.socketTimeoutMs = 100;
    this.searchStartTime = 0L;
    this.receiveStatus = 2000;
    this.sendStatus = 2000;
    foundAddresses = new ArrayList();
    foundServices = new ArrayList();
  }

  /**
   * Collects the non-loopback IPv4 literals of one interface. Any exception, such as one from a
   * null interface, is logged, and the addresses gathered so far are returned.
   */
  public static String[] getInterfaceIpv4Addresses(NetworkInterface networkInterFace)
  {
    ArrayList inet4Address=new ArrayList();
    Enumeration ips = null;
    try
    {
      ips = networkInterFace.getInetAddresses();
      while (ips.hasMoreElements())
      {
        InetAddress i = (InetAddress)ips.nextElement();
        if ((!i.isLoopbackAddress()) && (isIpv4Address(i.getHostAddress()))) {
          inet4Address.add(i.getHostAddress());
        }
      }

    }
    catch (Exception ex)
    {
      Log.e("getLocalIpv4Address",ex.getMessage());
    }
    return (String[])inet4Address.toArray(new String[0]);
  }

  /**
   * Applies the same filter across every interface. The result decides how many sockets search
   * opens and in which order.
   */
  public static String[] getLocalIpv4Addresses()
  {
    ArrayList inet4Address=new ArrayList();
    Enumeration ips = null;
    try
    {
      for (Enumeration en=NetworkInterface.getNetworkInterfaces();en.hasMoreElements();)
      {
        ips = ((NetworkInterface)en.nextElement()).getInetAddresses();
        while (ips.hasMoreElements())
        {
          InetAddress ia=(InetAddress)ips.nextElement();
          if ((!ia.isLoopbackAddress()) && (isIpv4Address(ia.getHostAddress()))) {

            inet4Address.add(ia.getHostAddress());
          }
        }
      }
    }
    catch (SocketException e)
    {
      Log.e("getLocalIpv4Address",e.getMessage());
    }

    return (String[])inet4Address.toArray(new String[0]);
  }

  public final void setTimeout(int seconds)
  {
    timeoutSeconds = seconds;
  }

  /**
   * Returns 0 without starting any thread when there is no local IPv4 address or socket setup
   * throws. Otherwise it returns sendStatus once SendTask has sent its first packet or given up,
   * and a nonzero sendStatus also stops the receiver.
   */
  public final int search()
  {
    foundAddresses.clear();
    foundServices.clear();


    try
    {
      if ((sockets == null) || (sockets[0] == null))
      {

        int count = 0;




        String localIp="";
        String[] interfaces = getLocalIpv4Addresses();
        count = interfaces.length;

        if (count == 0) {
          return 0;
        }
        // one socket per local IPv4 address
        sockets = new MulticastSocket[count];
        int i=0;

        for (int x=0;x<count;x++)
        {
          localIp=interfaces[x];

          sockets[i] =new MulticastSocket(null);


          sockets[i].setReuseAddress(true);

          sockets[i].setBroadcast(true);

          sockets[i].setSoTimeout(socketTimeoutMs);

          sockets[i].setInterface(InetAddress.getByName(localIp));

          String gpAddresses[] = getMulticastAddresses();
          byte[] data = new byte[1];
          InetSocketAddress sa = new InetSocketAddress(gpAddresses[0], 427);
          DatagramPacket packet =new DatagramPacket(data, 1, sa);

          // A failure in this one-byte send to the group, as in the rest of the setup, makes
          // search return 0 with the lists empty.
          sockets[i].send(packet);

          i++;


        }
      }
    }

    catch (Exception ex)
    {
      Log.e("IF1_ES01", "Socket:" + ex.getMessage());
      return 0;
    }
    receiving = false;
    receiveThread = new Thread(new ReceiveTask(this, (byte)0));
    receiving = true;
    receiveThread.start();
    try
    {
      // The short pause gives ReceiveTask time to set receiveActive, which SendTask's loop
      // requires.
      Thread.sleep(10L);
    }
    catch (InterruptedException e)
    {
      Log.e("IF1_ES01", e.getMessage());
    }
    sending = false;
    sendDone = false;
    sendThread = new Thread(new SendTask(this, (byte)0));
    sending = true;
    sendThread.start();
    // Set only after both threads start; ReceiveTask ignores its timeout while this is 0.
    searchStartTime = System.currentTimeMillis();
    while (!sendDone) {
      try
      {
        Thread.sleep(100L);
      }
      catch (InterruptedException e)
      {
        Log.e("IF1_ES01", e.getMessage());
      }
    }
    if (sendStatus != 0) {
      receiving = false;
    }
    return sendStatus;
  }

  /**
   * pError needs one element. With no addresses it gets 1500 when both tasks reported 0, and 2000
   * otherwise.
   */
  public final String[] getAddresses(int[] pError)
  {
    pError[0] = 0;
    if ((foundAddresses == null) || (foundAddresses.size() == 0))
    {
      if ((sendStatus == 0) && (receiveStatus == 0)) {
        pError[0] = 1500;
      } else {
        pError[0] = 2000;
      }
      return new String[0];
    }
    return (String[])foundAddresses.toArray(new String[0]);
  }

  public final ServiceInfo[] getServices()
  {
    if ((foundServices == null) || (foundServices.size() == 0)) {
      return new ServiceInfo[0];
    }
    return (ServiceInfo[])foundServices.toArray(new ServiceInfo[0]);
  }

  public final boolean isRunning()
  {
    return (receiveActive) || (sendActive);
  }

  /**
   * Returns receiveStatus as read before stopping. Each flag is cleared and its thread joined for
   * up to 2000 ms, and the active flags are forced false even if a join timed out.
   */
  public final int stop()
  {
    int result = receiveStatus;
    if (sendThread != null)
    {
      try
      {
        sending = false;
        sendThread.join(2000L);
      }
      catch (InterruptedException e)
      {
        Log.e("IF1_ES01", "m_sendThred.join()" + e.getMessage());
      }
      finally
      {
        sendActive = false;
      }
    }
    if (receiveThread != null)
    {
      try
      {
        receiving = false;
        receiveThread.join(2000L);
      }
      catch (InterruptedException e)
      {
        Log.e("IF1_ES01", "m_recvThred.join():" + e.getMessage());
      }
      finally
      {
        receiveActive = false;
      }
    }
    closeSockets();
    return result;
  }

  final void closeSockets()
  {
    if (sockets == null) {
      return;
    }
    for (MulticastSocket socket: sockets)
    {
      if (socket != null) {
        socket.close();
      }
    }
    sockets=null;
  }

  static String[] getMulticastAddresses()
  {
    String[] ipv4_addrs = { "224.0.1.22" };
    return ipv4_addrs;
  }

  /**
   * Returns the text between name= and the next semicolon, or to the end of the input. For
   * 'x-seh-name=IC1A2B3C;x-seh-mode=A' and x-seh-mode it gives A; an absent name gives an empty
   * string.
   */
  static String extractAttribute(String pInput, String pName)
  {
    if ((pName == "") || (pName == null)) {
      return "";
    }
    int start = pInput.indexOf(pName + "=");
    if (start == -1) {
      return "";
    }
    start += pName.length() + 1;
    int end = pInput.indexOf(";", start);
    if (end == -1) {
      end = pInput.length();
    }
    String value = pInput.substring(start, end);
    return value;
  }

  /**
   * Returns true only when the string parses to an Inet4Address. getByName on an address literal
   * does no name lookup, and any exception gives false.
   */
  private static boolean isIpv4Address(String pHostAddress)
  {
    try
    {
      InetAddress addr=InetAddress.getByName(pHostAddress);
      if (Inet4Address.class.isInstance(addr)) {
        return true;
      } else {
        return false;
      }
    }
    catch (Exception ex) {}
    return false;
  }


}
