/*
 * Body of the scan thread. It registers the scanner's receiver on a private handler thread and
 * starts adapter discovery, then sleeps in 100 ms steps until scanning is cleared or
 * maxScanSeconds elapse. After that it stops discovery, unregisters the receiver and quits the
 * handler thread.
 */
package com.norvazo.csjposlib.discovery;

import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

final class ScanTask implements Runnable
{
  private BluetoothScanner scanner;

  private ScanTask(BluetoothScanner scanner)
  {
    this.scanner = scanner;
  }

  @Override
  public final void run()
  {
    // Stays 1502 if startDiscovery returns false, so a later getDevices with nothing found reports
    // 2000.
    scanner.statusCode = 1502;
    HandlerThread handlerThread = null;
    if (scanner.context != null)
    {
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.bluetooth.device.action.FOUND");
      filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
      filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");

      handlerThread=new HandlerThread("ht");
      handlerThread.start();
      Looper looper=handlerThread.getLooper();
      Handler handler=new Handler(looper);
      // Passing a Handler delivers the broadcasts on the HandlerThread's looper instead of the
      // main thread.
      scanner.context.registerReceiver(scanner.receiver, filter, null, handler);
    }
    try
    {
      boolean ok = scanner.adapter.startDiscovery();

      if (ok)
      {
        scanner.statusCode = 0;
        scanner.scanStartTime = System.currentTimeMillis();

        while ((scanner.scanning) && (!scanner.hasTimedOut(scanner.maxScanSeconds))) {
          Thread.sleep(100L);
        }
      }
    }
    catch (InterruptedException ex)
    {
      Log.e("IF1_BT01", ex.getMessage());
    }
    finally
    {
      scanner.stopDiscovery();
    }
    // Unregistering only after stopDiscovery lets the final DISCOVERY_FINISHED reach the receiver
    // and clear discoveryActive.
    if (scanner.context != null) {
      scanner.context.unregisterReceiver(scanner.receiver);
    }
    if (handlerThread != null) {
      handlerThread.quit();
    }
  }

  ScanTask(BluetoothScanner scanner, byte byte0) {
    this(scanner);
  }
}
