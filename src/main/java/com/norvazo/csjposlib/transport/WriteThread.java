/*
 * Writes a byte array to the owning SocketConnection's output stream on its own thread, then
 * flushes and pauses 2 ms. It then records how many bytes the input stream reports available. The
 * volatile succeeded flag, read after join, is true only when no IOException occurred.
 */
package com.norvazo.csjposlib.transport;

import java.io.IOException;
import java.io.OutputStream;

final class WriteThread
  extends Thread
{
  public int bytesAvailable;
  private byte[] data;
  public volatile boolean succeeded;
  private SocketConnection ths = null;
  
  public WriteThread(SocketConnection owner, byte[] data)
  {
    ths = owner;
    this.data = data;
    succeeded = false;
    bytesAvailable = 0;
  }
  
  @Override
  public final void run()
  {
    bytesAvailable = 0;
    try
    {
      OutputStream stream = ths.output;
      byte[] bytes = data;
      stream.write(bytes, 0, bytes.length);
      ths.output.flush();
      try
      {
        Thread.sleep(2L);
      }
      catch (Exception ignored) {}
      bytesAvailable = ths.input.available();
      succeeded = true;
    }
    catch (IOException e)
    {
      succeeded = false;
    }
  }
}
