/*
 * Checks a host by running HostCheckThread attempts one at a time, each joined at once and judged
 * by its succeeded flag, until one succeeds or the overall timeout passes.
 */
package com.norvazo.csjposlib.transport;

final class ConnectRetry
{
  private SocketConnection socketConnection = null;
  
  public ConnectRetry(SocketConnection socketConnection)
  {
    this.socketConnection = socketConnection;
  }
  
  private boolean connectOnce(String host, int timeout)
  {
    HostCheckThread checkThread = new HostCheckThread(host, timeout);
    checkThread.start();
    try
    {
      checkThread.join();
    }
    catch (InterruptedException ignored) {}
    return checkThread.succeeded;
  }
  
  /**
   * The deadline is tested only after an attempt, so at least one attempt always runs. Attempts
   * are spaced 100 ms apart. Example: timeout 4000 gives attempt timeouts of 500, 500, 1000, 2000,
   * 3000, then 4000 each, until one succeeds or the deadline passes.
   */
  public final boolean connectWithRetry(String host, int timeout)
  {
    long deadline = System.currentTimeMillis() + timeout;
    int attempts = 0;
    int attemptTimeout = 500;
    boolean result;
    do
    {
      result = connectOnce(host, attemptTimeout);
      attempts++;
      if (result) {
        return result;
      }
      try
      {
        Thread.sleep(100L);
      }
      catch (Exception ignored) {}
      if (attempts == 1) {
        attemptTimeout = 500;
      } else if (attempts == 2) {
        attemptTimeout = 1000;
      } else if (attemptTimeout < timeout) {
        attemptTimeout += 1000;
      }
    } while (System.currentTimeMillis() < deadline);
    return result;
  }
}
