/*
 * Discovers Bluetooth printers, from the bonded list or by running classic discovery in the
 * background. It keeps only devices whose MAC address starts with one of a fixed set of prefixes.
 * startScan checks the adapter and launches a ScanTask thread, and that thread registers a
 * ScanReceiver that adds found devices and tracks when discovery starts and finishes. The caller,
 * the scan thread and the receiver's handler thread share the scanning and discoveryActive flags.
 * getDevices and getDeviceAddresses read the results afterwards, applying the address filter and
 * reporting status through a one-element array.
 */
package com.norvazo.csjposlib.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

public final class BluetoothScanner
{
  private final static String[] vendorMacPrefixes =new String[]{"00:01:90", "00:13:7B", "74:F0:7D", "00:07:80", "88:6B:0F", "EC:1B:BD"};

  private final static String[] deviceNamePrefixes=new String[] {"CITIZEN SYSTEMS","CT-S","CT-E","CT-D","Mobile Printer"};

  Context context;
  BluetoothAdapter adapter;
  private Thread scanThread;

  final BroadcastReceiver receiver;

  ArrayList foundDevices;
  /**
   * Set by startScan and cleared by stopDiscovery; while it is true, ScanReceiver restarts
   * discovery each time the adapter reports it finished.
   */
  volatile boolean scanning;
  volatile boolean discoveryActive;
  public int maxScanSeconds;
  long scanStartTime;
  /**
   * Starts at 2000. startScan sets it to 0 after its checks, and ScanTask sets it to 1502,
   * returning it to 0 only if the adapter accepts startDiscovery; getFoundDevices reads it.
   */
  int statusCode;
  
  public BluetoothScanner(Context context)
  {
    receiver = new ScanReceiver(this);
    //context can be null
    this.context = context;
    this.scanning = false;
    this.discoveryActive = false;
    this.maxScanSeconds = 10;
    this.scanStartTime = 0L;
    this.statusCode = 2000;
    this.foundDevices = new ArrayList();
  }
  
  /**
   * pError needs at least one element. It receives 0, or 1504 with no adapter, 1505 when Bluetooth
   * is off, or 1500 when no bonded device passes the address filter. Failures return an empty
   * array rather than null.
   */
  public static BluetoothDevice[] getPairedDevices(int[] pError)
  {
    pError[0] = 0;
    BluetoothAdapter mAdapter = getAdapter();
    if (mAdapter == null)
    {
      pError[0] = 1504;
      return new BluetoothDevice[0];
    }
    if (!mAdapter.isEnabled())
    {
      pError[0] = 1505;
      return new BluetoothDevice[0];
    }
    BluetoothDevice[] ds = filterByType(mAdapter.getBondedDevices().toArray(new BluetoothDevice[0]), FilterType.DFTYPE_VENDOR_ADDRESS);
    if (ds.length == 0) {
      pError[0] = 1500;
    }
    return ds;
  }
  
  private static BluetoothDevice[] filterByType(BluetoothDevice[] pTargets, FilterType pType)
  {
    if ((pTargets == null) || (pTargets.length == 0)) {
      return new BluetoothDevice[0];
    }
    ArrayList dl = new ArrayList();
    if (pType == FilterType.DFTYPE_VENDOR_ADDRESS) {
      for (BluetoothDevice d : pTargets) {
        if (isVendorAddress(d.getAddress())) {
          dl.add(d);
        }
      }
    } else {
      for (BluetoothDevice d : pTargets) {
        if (hasCitizenName(d.getName())) {
          dl.add(d);
        }
      }
    }
    return (BluetoothDevice[])dl.toArray(new BluetoothDevice[0]);
  }
  
  private static boolean isVendorAddress(String pAddress)
  {
    for (String vendorMacPrefix : vendorMacPrefixes) {
      if (pAddress.startsWith(vendorMacPrefix)) {
        return true;
      }
    }
    return false;
  }
  
  private static boolean hasCitizenName(String pName)
  {
    for (String deviceNamePrefix : deviceNamePrefixes) {
      if (pName.startsWith(deviceNamePrefix)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Compares now against scanStartTime plus pDuration seconds. With maxScanSeconds 10 and a start
   * at t, it turns true from t + 10000 ms on, and it is false while scanStartTime is 0.
   */
  final boolean hasTimedOut(int pDuration)
  {
    if (scanStartTime == 0L) {
      return false;
    }
    return System.currentTimeMillis() >= scanStartTime + (pDuration * 1000);
  }
  
  /**
   * Returns 1502 without a context, 1503 while a scan or discovery is still active, 1504 with no
   * adapter and 1505 when Bluetooth is off. Otherwise it returns 0 after the scan thread is
   * started. A discovery already in progress is cancelled first so ScanTask can start its own.
   */
  public final int startScan()
  {
    statusCode = 0;
    if (context == null)
    {
      statusCode = 1502;
      return statusCode;
    }
    if (isScanning())
    {
      statusCode = 1503;
      return statusCode;
    }
    if (adapter == null) {
      adapter = getAdapter();
    }
    if (adapter == null)
    {
      statusCode = 1504;
      return statusCode;
    }
    if (!adapter.isEnabled())
    {
      statusCode = 1505;
      return statusCode;
    }
    if (adapter.isDiscovering()) {
      adapter.cancelDiscovery();
    }
    foundDevices.clear();
    scanning = false;
    scanThread = new Thread(new ScanTask(this, (byte)0));
    scanThread.start();
    
    scanning = true;
    return statusCode;
  }
  
  /**
   * Called from ScanTask's finally block. Clearing scanning first stops ScanReceiver from
   * restarting discovery. scanStartTime is reset to now so the wait is measured from the cancel,
   * and the loop polls every 100 ms until the receiver clears discoveryActive.
   */
  final void stopDiscovery()
  {
    scanning = false;
    if (adapter == null) {
      return;
    }
    if (adapter.isDiscovering()) {
      adapter.cancelDiscovery();
    }
    scanStartTime = System.currentTimeMillis();
    // wait until the receiver reports that discovery has finished
    for (;;)
    {
      if (!discoveryActive) {
        break;
      }
      if (hasTimedOut(1000))
      {
        discoveryActive = false;
        break;
      }
      try
      {
        Thread.sleep(100L);
      }
      catch (InterruptedException e)
      {
        Log.e("IF1_BT01", e.getMessage());
      }
    }
  }
  
  public final boolean isScanning()
  {
    return (scanning) || (discoveryActive);
  }
  
  public final BluetoothDevice[] getDevices()
  {
    int[] err = new int[1];
    return getFoundDevices(err);
  }
  
  public final String[] getDeviceAddresses(int[] pError)
  {
    BluetoothDevice[] ds = getFoundDevices(pError);
    String[] addresses;
    if (pError[0] == 0)
    {
      int i = 0;
      addresses = new String[ds.length];
      for (BluetoothDevice d : ds)
      {
        addresses[i] = d.getAddress();
        i++;
      }
      return addresses;
    }
    return new String[0];
  }
  
  /**
   * With no devices collected, the code is 1500 if the last scan's discovery started (statusCode
   * 0) and 2000 otherwise. Devices that were found but none passing the address filter also give
   * 1500.
   */
  private BluetoothDevice[] getFoundDevices(int[] pError)
  {
    BluetoothDevice[] ds;
    pError[0] = 0;
    if ((foundDevices == null) || (foundDevices.size() == 0))
    {
      if (statusCode == 0) {
        pError[0] = 1500;
      } else {
        pError[0] = 2000;
      }
      return new BluetoothDevice[0];
    }
    ds = filterByType((BluetoothDevice[])foundDevices.toArray(new BluetoothDevice[0]), FilterType.DFTYPE_VENDOR_ADDRESS);
    if (ds.length == 0) {
      pError[0] = 1500;
    }
    return ds;
  }
  
  // prepares a Looper for the calling thread when it has none and returns the default adapter
  private static BluetoothAdapter getAdapter()
  {
    if (Looper.myLooper() == null) {
      try
      {
        Looper.prepare();
        return BluetoothAdapter.getDefaultAdapter();
      }
      catch (RuntimeException ex)
      {
        ex.printStackTrace();
      }
    }
    return BluetoothAdapter.getDefaultAdapter();
  }
}
