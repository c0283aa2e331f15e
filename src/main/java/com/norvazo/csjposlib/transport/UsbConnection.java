/*
 * Drives a USB device that has a single interface through Android's UsbManager, reading from its
 * bulk IN endpoint and writing to its bulk OUT endpoint. open checks the interface and endpoints,
 * waits for permission, opens the device and claims the interface. Each later read and write
 * claims, with force, the interface holding its endpoint. The context and device are kept so
 * reopen can release everything and call open again. A read returns at most one packet per call,
 * while a write loops until every byte is accepted.
 */
package com.norvazo.csjposlib.transport;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.norvazo.csjposlib.port.util.PortConnection;
import com.norvazo.csjposlib.escpos.CommandBuffer;
import com.norvazo.csjposlib.util.JposException;
import com.norvazo.csjposlib.core.util.QueueItem;

public final class UsbConnection
  extends PortConnection
{
  Context context;
  private UsbDevice device = null;
  private UsbEndpoint inEndpoint = null;
  private UsbInterface usbInterface = null;
  private UsbManager usbManager;
  private UsbEndpoint outEndpoint = null;
  /**
   * Milliseconds allowed per bulk write transfer, doubled for large or extended writes;
   * readTimeout below is the wait used by read.
   */
  private int writeTimeout = 8000;
  private int readTimeout = 500;
  final BroadcastReceiver permissionReceiver = new UsbPermissionReceiver(this);
  /**
   * Longest wait, in milliseconds, for the user to grant USB permission.
   */
  private long permissionTimeout = 30000L;
  
  public UsbConnection(String name, Context context, UsbDevice device)
    throws JposException
  {
    open(context, device);
    portName = name;
    portType = 2;
  }
  
  /**
   * Returns the interface holding this exact endpoint object, compared by identity, or null when
   * no interface holds it.
   */
  private UsbInterface findInterface(UsbEndpoint endpoint)
  {
    for (int i = 0; i < device.getInterfaceCount(); i++)
    {
      UsbInterface candidate = device.getInterface(i);
      for (int j = 0; j < candidate.getEndpointCount(); j++) {
        if (candidate.getEndpoint(j) == endpoint) {
          return candidate;
        }
      }
    }
    return null;
  }
  
  private void open(Context context, UsbDevice device)
    throws JposException
  {
    try
    {
      inEndpoint = null;
      outEndpoint = null;
      this.context = context;
      this.device = device;
      // Any failure below, including the JposExceptions thrown here, reaches the catch and is
      // rethrown with the same generic message.
      usbManager = ((UsbManager)context.getSystemService("usb"));
      if (usbManager == null) {
        throw new JposException("Can not open the device");
      }
      // Only devices with exactly one interface are accepted.
      if (this.device.getInterfaceCount() != 1) {
        throw new JposException("Can not open the device");
      }
      usbInterface = this.device.getInterface(0);
      if (usbInterface.getEndpointCount() <= 0) {
        throw new JposException("Can not open the device");
      }
      // Pick the bulk endpoints for each direction
      for (int i = 0; i < usbInterface.getEndpointCount(); i++)
      {
        UsbEndpoint endpoint = usbInterface.getEndpoint(i);
        // In UsbConstants, type 2 is bulk transfer and direction 128 is device-to-host. When
        // several bulk endpoints share a direction, the last one found is used.
        if (endpoint.getType() == 2) {
          if (endpoint.getDirection() == 128) {
            inEndpoint = endpoint;
          } else {
            outEndpoint = endpoint;
          }
        }
      }
      if ((inEndpoint == null) || (outEndpoint == null)) {
        throw new JposException("Can not open the device");
      }
      // The permission result is not checked here; a null from openDevice is what stops open.
      requestPermission(this.device);
      deviceConnection = usbManager.openDevice(this.device);
      if (deviceConnection == null) {
        throw new JposException("Can not open the device");
      }
      // Claimed without force; reads and writes claim again with force.
      deviceConnection.claimInterface(usbInterface, false);
    }
    catch (Exception e)
    {
      throw new JposException("Can not open the device");
    }
  }
  
  private boolean requestPermission(UsbDevice usbDevice)
  {
    if (!usbManager.hasPermission(usbDevice))
    {
      PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.norvazo.port.android.USB_PERMISSION"), 0);
      IntentFilter filter = new IntentFilter("com.norvazo.port.android.USB_PERMISSION");
      // After the request is sent, hasPermission is polled every 100 ms until it is granted or
      // permissionTimeout passes, and the final check gives the result.
      context.registerReceiver(permissionReceiver, filter);
      usbManager.requestPermission(usbDevice, permissionIntent);
      long start = System.currentTimeMillis();
      // Wait for the user to answer the permission request
      do
      {
        if (usbManager.hasPermission(usbDevice)) {
          break;
        }
        try
        {
          Thread.sleep(100L);
        }
        catch (Exception ignored) {}
      } while (System.currentTimeMillis() - start < permissionTimeout);
      return usbManager.hasPermission(usbDevice);
    }
    return true;
  }
  
  private int readInternal(byte[] buffer, int length, int timeout)
    throws JposException
  {
    try
    {
      if (!deviceConnection.claimInterface(findInterface(inEndpoint), true)) {
        throw new JposException(1009);
      }
      int packetSize = inEndpoint.getMaxPacketSize();
      byte[] packet = new byte[packetSize];
      // A bulkTransfer timeout of 0 waits without limit, so a non-positive timeout is raised to 1
      // ms.
      if (timeout <= 0) {
        timeout = 1;
      }
      // One transfer of at most one max-size packet, and bytes beyond length are dropped. A
      // negative result makes length negative, so the method returns 0. Example: packet size 64,
      // 10 bytes received and length 32 copies 10 bytes.
      int received = deviceConnection.bulkTransfer(inEndpoint, packet, packetSize, timeout);
      if (length >= received) {
        length = received;
      }
      if (length > 0)
      {
        for (int i = 0; i < length; i++) {
          buffer[i] = packet[i];
        }
        return length;
      }
      return 0;
    }
    catch (Exception e)
    {
      throw new JposException(1009);
    }
  }
  
  private void writeInternal(byte[] data)
    throws JposException, InterruptedException
  {
    if (!deviceConnection.claimInterface(findInterface(outEndpoint), true)) {
      throw new JposException("Can not connect the device");
    }
    int remaining = data.length;
    int timeout = writeTimeout;
    // Example: with writeTimeout 8000, a 4000-byte write, or any write when extendedTimeout is
    // set, gets 16000 ms per transfer.
    if ((remaining > 3072) || extendedTimeout) {
      timeout <<= 1;
    }
    int offset = 0;
    while (remaining > 0)
    {
      // Each pass copies the unsent tail into a new array, and a partial transfer advances offset
      // by the amount accepted. Empty data skips the loop, so the call only claims the interface.
      byte[] chunk = new byte[remaining];
      System.arraycopy(data, offset, chunk, 0, remaining);
      int sent = deviceConnection.bulkTransfer(outEndpoint, chunk, remaining, timeout);
      if (sent < 0) {
        throw new JposException("Write Fail");
      }
      offset += sent;
      remaining -= sent;
      Thread.sleep(2L);
    }
  }
  
  @Override
  public final int read(byte[] buffer, int length)
    throws JposException
  {
    // read waits readTimeout, readOnce 1 ms and readWithTimeout 500 ms, each for a single packet.
    return readInternal(buffer, length, readTimeout);
  }
  
  @Override
  public final int readOnce(byte[] buffer, int length)
    throws JposException
  {
    return readInternal(buffer, length, 1);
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
      // A final write is sent before release: empty for bit 0x1, three zero bytes for 0x8 or 0x10,
      // otherwise only a 2 ms pause. Errors are printed, and the release still runs.
      if ((flags & 0x1) != 0) {
        writeInternal(new byte[0]);
      } else if (((flags & 0x8) == 0) && ((flags & 0x10) == 0)) {
        Thread.sleep(2L);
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
      deviceConnection.releaseInterface(usbInterface);
      deviceConnection.close();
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
    open(context, device);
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
