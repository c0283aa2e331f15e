/*
 * Gives a TCP connection to a host and port, running each connect, read and write on a helper
 * thread that the caller joins at once. ConnectThread fills the public socket field, while
 * ReadThread and WriteThread use the inherited streams; all three report back through fields read
 * after join. Before every write the host is checked, by an SNMP status query when flag bit 0x8 is
 * set or by ConnectRetry otherwise, and the write is refused if that check fails. Host, port and
 * timeout are stored so reopen can reconnect the same way.
 */
package com.norvazo.csjposlib.transport;

import android.os.Build;

import com.norvazo.csjposlib.port.util.PortConnection;
import com.norvazo.csjposlib.escpos.CommandBuffer;
import com.norvazo.csjposlib.util.JposException;
import com.norvazo.csjposlib.core.util.QueueItem;
import com.norvazo.csjposlib.device.SnmpClient;

import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class SocketConnection
  extends PortConnection
{
  private int connectTimeout = 0;
  /**
   * Public because ConnectThread assigns it during each attempt.
   */
  public Socket socket = null;
  
  public SocketConnection(String name, String host, int portNumber, int timeout)
    throws JposException
  {
    connect(host, portNumber, timeout);
    portName = name;
    portType = 6;
  }
  
  private void connect(String host, int portNumber, int timeout)
    throws JposException
  {
    address = host;
    port = portNumber;
    connectTimeout = timeout;
    InetSocketAddress socketAddress = new InetSocketAddress(address, port);
    // The overall budget is at least 1000 ms. Attempt timeouts run 200, 300, 500 and 1000, then
    // grow by 1000 each time, with 100 ms between attempts. Example: timeout 2000 gives attempts
    // of up to 200, 300 and 500 ms, then whatever time is left.
    int totalTimeout = timeout <= 1000 ? 1000 : timeout;
    int attemptTimeout = 200;
    long deadline = System.currentTimeMillis() + totalTimeout;
    int attempts = 0;
    boolean connected;
    // Retry with growing per-attempt timeouts until the deadline passes
    do
    {
      long remaining = deadline - System.currentTimeMillis();
      // Each attempt's timeout is cut to the time left, so the last attempt ends at the deadline.
      if ((remaining > 0L) && (attemptTimeout > remaining)) {
        attemptTimeout = (int)remaining;
      }
      ConnectThread connectThread = new ConnectThread(this, socketAddress, attemptTimeout);
      connectThread.start();
      try
      {
        connectThread.join();
      }
      catch (InterruptedException ignored) {}
      connected = connectThread.connected;
      attempts++;
      if (connected) {
        break;
      }
      try
      {
        Thread.sleep(100L);
      }
      catch (Exception ignored) {}
      if (attempts == 1) {
        attemptTimeout = 300;
      } else if (attempts == 2) {
        attemptTimeout = 500;
      } else if (attempts == 3) {
        attemptTimeout = 1000;
      } else {
        attemptTimeout += 1000;
      }
    } while (System.currentTimeMillis() < deadline);
    if (!connected) {
      throw new JposException("Can not open the device");
    }
    try
    {
      // Blocking reads on this socket give up after 4 seconds.
      socket.setSoTimeout(4000);
      output = new PrintStream(socket.getOutputStream(), false);
      input = socket.getInputStream();
    }
    catch (Exception e)
    {
      throw new JposException("Can not open the device");
    }
  }
  
  /**
   * An IOException inside ReadThread becomes JposException 1009, while a timeout with no data
   * returns 0.
   */
  private int readInternal(byte[] buffer, int length, int timeout)
    throws JposException
  {
    ReadThread readThread = new ReadThread(this, buffer, length, timeout);
    readThread.start();
    try
    {
      readThread.join();
    }
    catch (InterruptedException ignored) {}
    if (!readThread.succeeded) {
      throw new JposException(1009);
    }
    return readThread.bytesRead;
  }
  
  private void writeInternal(byte[] data)
    throws JposException
  {
    boolean emulator = "sdk".equals(Build.PRODUCT);
    boolean reachable = false;
    // Emulator builds skip the reachability check
    if (!emulator && !"google_sdk".equals(Build.PRODUCT))
    {
      if ((flags & 0x8) != 0)
      {
        String host = address;
        SnmpClient snmpClient = new SnmpClient();
        // SNMP queries run for up to 4 seconds in total. The first three attempts are capped at
        // 200, 500 and 1000 ms, and later attempts may use all the time left. A status of -1 means
        // no answer and leads to another try. Only status 2 marks the host as reachable; any other
        // answer, or none, rejects the write.
        long deadline = System.currentTimeMillis() + 4000L;
        int attempt = 0;
        int status = -1;
        // Query the status with growing timeouts until an answer or the deadline
        while (true)
        {
          long remaining = deadline - System.currentTimeMillis();
          if (0L >= remaining) {
            break;
          }
          if (attempt == 0)
          {
            if (remaining > 200L) {
              remaining = 200L;
            }
          }
          else if (attempt == 1)
          {
            if (remaining > 500L) {
              remaining = 500L;
            }
          }
          else if ((attempt == 2) && (remaining > 1000L))
          {
            remaining = 1000L;
          }
          status = snmpClient.getStatusCode(1, host, "public", (int)remaining);
          if (status != -1) {
            break;
          }
          attempt++;
        }
        if (2 == status) {
          reachable = true;
        }
      }
      else
      {
        // Without bit 0x8 the host is checked by ConnectRetry with a 4-second budget.
        reachable = new ConnectRetry(this).connectWithRetry(address, 4000);
      }
    }
    else
    {
      reachable = true;
    }
    if (!reachable) {
      throw new JposException("Can not connect the device");
    }
    // The write runs on WriteThread, and its failure becomes JposException 1009.
    WriteThread writeThread = new WriteThread(this, data);
    writeThread.start();
    try
    {
      writeThread.join();
    }
    catch (InterruptedException ignored) {}
    if (!writeThread.succeeded) {
      throw new JposException(1009);
    }
    int bytesAvailable = writeThread.bytesAvailable;
  }
  
  @Override
  public final int read(byte[] buffer, int length)
    throws JposException
  {
    // read polls for 20 ms, readOnce checks once, and readWithTimeout waits up to 500 ms.
    return readInternal(buffer, length, 20);
  }
  
  @Override
  public final int readOnce(byte[] buffer, int length)
    throws JposException
  {
    return readInternal(buffer, length, 0);
  }
  
  @Override
  public final int readWithTimeout(byte[] buffer, int length)
    throws JposException
  {
    return readInternal(buffer, length, 500);
  }
  
  @Override
  public final void close()
  {
    try
    {
      // The final write goes through writeInternal, so it too runs the reachability check. Without
      // bits 0x1, 0x8 or 0x10, only a 1-second ConnectRetry check is made. Errors are printed, and
      // the streams and socket are closed regardless.
      if ((flags & 0x1) != 0) {
        writeInternal(new byte[0]);
      } else if (((flags & 0x8) == 0) && ((flags & 0x10) == 0)) {
        new ConnectRetry(this).connectWithRetry(address, 1000);
      } else {
        writeInternal(new byte[3]);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    try
    {
      input.close();
      output.close();
      socket.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public final void reopen()
    throws JposException
  {
    close();
    connect(address, port, connectTimeout);
  }
  
  @Override
  public final void writeQueued()
    throws JposException
  {
    // Sends one queued item; a null from dequeue sends nothing, and any failure is rethrown as
    // JposException 1009.
    QueueItem item = sendQueue.dequeue();
    if (item != null)
    {
      byte[] data = ((CommandBuffer)item.payload).toByteArray();
      try
      {
        writeInternal(data);
      }
      catch (Exception e)
      {
        throw new JposException(1009);
      }
    }
  }
}
