/*
 * Reads from the owning SocketConnection's input stream on a separate thread, polling every 5 ms
 * until bytes appear or readTimeout passes. The first poll that finds data copies up to bufferSize
 * bytes into the caller's buffer and stops. bytesRead and succeeded are read by the caller after
 * join.
 */
package com.norvazo.csjposlib.transport;

import java.io.IOException;

final class ReadThread
  extends Thread
{
  private byte[] buffer;
  private int bufferSize = 0;
  public int bytesRead;
  private SocketConnection owner = null;
  private int readTimeout = 0;
  public volatile boolean succeeded;
  
  public ReadThread(SocketConnection owner, byte[] buffer, int bufferSize, int readTimeout)
  {
    this.owner = owner;
    this.buffer = buffer;
    this.bufferSize = bufferSize;
    this.readTimeout = readTimeout;
    succeeded = false;
    bytesRead = 0;
  }
  
  @Override
  public final void run()
  {
    bytesRead = 0;
    try
    {
      // With readTimeout 0 the loop still polls once. A timeout without data still sets succeeded,
      // leaving bytesRead at 0; only an IOException clears succeeded.
      long deadline = System.currentTimeMillis() + readTimeout;
      do
      {
        bytesRead = owner.input.available();
        if (owner.input.available() > 0)
        {
          int size = bufferSize;
          if (size < bytesRead) {
            bytesRead = size;
          }
          for (int i = 0; i < bytesRead; i++) {
            buffer[i] = ((byte)owner.input.read());
          }
          break;
        }
        try
        {
          Thread.sleep(5L);
        }
        catch (Exception ignored) {}
      } while (System.currentTimeMillis() < deadline);
      succeeded = true;
    }
    catch (IOException e)
    {
      succeeded = false;
    }
  }
}
