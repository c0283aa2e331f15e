/*
 * Handles Bluetooth discovery broadcasts for one BluetoothScanner on the handler thread ScanTask
 * registers it with, recording found devices and the state of the adapter's discovery.
 */
package com.norvazo.csjposlib.discovery;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScanReceiver extends BroadcastReceiver
{
  private BluetoothScanner scanner;

  ScanReceiver(BluetoothScanner scanner)
  {
    this.scanner = scanner;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("android.bluetooth.device.action.FOUND".equals(action))
    {
      BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
      if (device != null)
      {
        long nowMillis;
        String address;
        String deviceName;

        nowMillis = System.currentTimeMillis();
        long startTime = scanner.scanStartTime;
        address = device.getAddress();
        deviceName = device.getName();

        // Discovery can report the same device more than once. contains relies on BluetoothDevice
        // equality, so each device is stored once.
        if (scanner.foundDevices.isEmpty() || !scanner.foundDevices.contains(device))
        {
          scanner.foundDevices.add(device);
        }
      }
    }
    if ("android.bluetooth.adapter.action.DISCOVERY_STARTED".equals(action))
    {
      Thread t = Thread.currentThread();
      scanner.discoveryActive = true;
    }
    if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action))
    {
      boolean wasScanning = scanner.scanning;
      // restart discovery while a scan is still requested
      if (scanner.scanning)
      {
        scanner.adapter.startDiscovery();
      }
      else
      {
        // Clearing this ends the wait loop in stopDiscovery and lets isScanning return false.
        scanner.discoveryActive = false;
      }
    }
  }
}
