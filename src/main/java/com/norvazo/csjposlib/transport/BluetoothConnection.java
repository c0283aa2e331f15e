/*
 * Opens an RFCOMM socket to a Bluetooth device by its address and exposes it through the inherited
 * output and input streams. The constructor connects before it sets the port name and type, so a
 * failed connect throws before either is set. Reads drain whatever the input stream reports as
 * available without blocking, and writes go through writeBytes. reopen closes and then connects
 * again with the saved address and insecure choice, which is why connect stores both.
 */
package com.norvazo.csjposlib.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.norvazo.csjposlib.port.util.PortConnection;
import com.norvazo.csjposlib.escpos.CommandBuffer;
import com.norvazo.csjposlib.util.JposException;
import com.norvazo.csjposlib.core.util.QueueItem;

import java.io.IOException;
import java.io.PrintStream;
import java.util.UUID;

public final class BluetoothConnection
  extends PortConnection
{
  /**
   * Shared by both the secure and the insecure socket creation calls.
   */
  private static final UUID sppUuid = UUID.fromString("");
  private boolean insecure = false;
  private BluetoothSocket socket = null;
  
  public BluetoothConnection(String name, String deviceAddress, boolean insecure)
    throws JposException
  {
    connect(deviceAddress, insecure);
    portName = name;
    portType = 7;
  }
  
  private void connect(String deviceAddress, boolean insecure)
    throws JposException
  {
    try
    {
      address = deviceAddress;
      this.insecure = insecure;
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      BluetoothDevice device = adapter.getRemoteDevice(deviceAddress);
      // Discovery is cancelled before connecting, because an active discovery slows an RFCOMM
      // connect.
      if (adapter.isDiscovering()) {
        adapter.cancelDiscovery();
      }
      if (insecure) {
        socket = device.createInsecureRfcommSocketToServiceRecord(sppUuid);
      } else {
        socket = device.createRfcommSocketToServiceRecord(sppUuid);
      }
      if (socket == null) {
        throw new JposException("Can not open the device.");
      }
      socket.connect();
      output = new PrintStream(socket.getOutputStream(), false);
      input = socket.getInputStream();
    }
    catch (Exception e)
    {
      // On any failure the half-made socket is closed and a one-second pause follows. The error is
      // then rethrown as a JposException carrying the original exception's text.
      if (socket != null) {
        try
        {
          socket.close();
          Thread.sleep(1000L);
        }
        catch (Exception ignored) {}
      }
      throw new JposException(e.toString());
    }
  }
  
  private void writeBytes(byte[] data)
    throws IOException, InterruptedException
  {
    output.write(data, 0, data.length);
    output.flush();
    Thread.sleep(2L);
    input.available();
  }
  
  @Override
  public final int read(byte[] buffer, int length)
    throws JposException
  {
    int count = 0;
    try
    {
      int available;
      do
      {
        // Reads while the stream reports bytes and the caller's length is not reached. The first
        // check that finds zero available ends the loop, so this never waits for data. Example:
        // length 4 with 6 bytes available copies 4 bytes and returns 4.
        available = input.available();
        if (input.available() > 0) {
          for (int i = 0; i < available && count < length; i++, count++) {
            buffer[count] = ((byte)input.read());
          }
        }
      } while (available != 0 && count < length);
      return count;
    }
    catch (IOException e)
    {
      throw new JposException(1009);
    }
  }
  
  @Override
  public final int readOnce(byte[] buffer, int length)
    throws JposException
  {
    return read(buffer, length);
  }
  
  @Override
  public final int readWithTimeout(byte[] buffer, int length)
    throws JposException
  {
    // Polls read every 10 ms for up to 500 ms and returns the first nonzero count; when nothing
    // arrives it returns 0.
    long deadline = System.currentTimeMillis() + 500L;
    int count;
    do
    {
      count = read(buffer, length);
      if (count > 0) {
        return count;
      }
      try
      {
        Thread.sleep(10L);
      }
      catch (Exception ignored) {}
    } while (System.currentTimeMillis() < deadline);
    return count;
  }
  
  @Override
  public final void close()
  {
    // Both streams are null after a successful close, so a second close returns here.
    if ((output == null) && (input == null)) {
      return;
    }
    // With option 1 set, a final write is made before closing: empty for bit 0x1, three zero bytes
    // when 0x8 or 0x10 is set, otherwise only a 2 ms pause. Failures here are printed and do not
    // stop the close.
    if (isOptionSet((byte)1)) {
      try
      {
        if ((flags & 0x1) != 0) {
          writeBytes(new byte[0]);
        } else if (((flags & 0x8) == 0) && ((flags & 0x10) == 0)) {
          Thread.sleep(2L);
        } else {
          writeBytes(new byte[3]);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    try
    {
      input.close();
      output.close();
      socket.close();
      // The streams are cleared only after all three closes succeed, which is what the early
      // return above tests.
      output = null;
      input = null;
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
    connect(address, insecure);
  }
  
  @Override
  public final void writeQueued()
    throws JposException
  {
    // Takes one item from the send queue; when dequeue gives null nothing is sent. Any write
    // failure is rethrown as JposException 1009.
    QueueItem item = sendQueue.dequeue();
    if (item != null)
    {
      byte[] data = ((CommandBuffer)item.payload).toByteArray();
      try
      {
        writeBytes(data);
      }
      catch (Exception e)
      {
        throw new JposException(1009);
      }
    }
  }
}
