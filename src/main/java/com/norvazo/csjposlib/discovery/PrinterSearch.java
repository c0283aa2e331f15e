/*
 * Finds printers over the network, USB and Bluetooth, and reports their addresses and
 * PrinterDevice records through caller-supplied arrays and one-element count arrays.
 * searchESCPOSPrinter gives the port, timeout and two 100-slot buffers to a SearchTask on its own
 * thread and waits for it. It then trims the buffers to the reported count and keeps the devices
 * in the static lastFound that getLastFound returns. searchByPort checks the timeout and sends
 * port 0 to searchAll, which runs three searchers at once and joins their results. It sends ports
 * 1 and 2 to either the paired-device list or searchBluetooth. setContext has to be called first,
 * because the paths that need a context return 1006 while it is null.
 */
package com.norvazo.csjposlib.discovery;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.util.Log;

public final class PrinterSearch
{
    /**
     * Devices from the most recent searchESCPOSPrinter call; being static, it is shared by every
     * PrinterSearch instance and overwritten by whichever finishes last.
     */
    private static PrinterDevice[] lastFound;
    /**
     * Package-private so searchByPort can read it directly; while it is null, searchAll,
     * searchBluetooth and the paired-device path stop with 1006 before touching any system
     * service.
     */
    Context context;

    /**
     * Searches the network and USB for printers.
     *
     * @param timeoutSec       Timeout duration
     * @param arrMacAddress    Outputs an array of the detected printers' addresses
     * @param arrPrinterDevice Outputs an array of the detected printers' PrinterDevice objects
     * @param nMacAddress      Outputs the number of detected printers
     * @return result code
     */
    final int searchAll(int timeoutSec, String[] arrMacAddress, PrinterDevice[] arrPrinterDevice, int[] nMacAddress)
    {
        int rtn = 0;

        // Checked first because every following step pulls system services or the package manager
        // from the context.
        if (null == this.context) {
            rtn = 1006;

            return rtn;
        }

        WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        // Disabled Wi-Fi alone does not end the search; it continues when SlpDiscovery reports at
        // least one local IPv4 address, and 1104 is returned only when both are missing.
        if (!(wifiManager.isWifiEnabled())) {
            if (SlpDiscovery.getLocalIpv4Addresses().length == 0) {
                // No Wi-Fi and no local address available
                rtn = 1104;

                return rtn;
            }
        }

        WifiManager androidWiFiManager = (WifiManager) this.context
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiManager.MulticastLock slpMulticastLock = androidWiFiManager.createMulticastLock("lock");
        PackageManager pm = this.context.getPackageManager();
        // The lock is acquired only when the multicast permission check returns 0
        // (PackageManager.PERMISSION_GRANTED); otherwise the search runs without it, and the
        // isHeld check below skips the release.
        int hasPerm = pm.checkPermission("android.permission.CHANGE_WIFI_MULTICAST_STATE", this.context.getPackageName());
        if (hasPerm == 0) {
            slpMulticastLock.acquire();
        }

        int timeout = timeoutSec;
        PrinterDiscovery ptrDiscovery = new PrinterDiscovery();
        UsbSearcher usbSearcher = new UsbSearcher(this.context);
        SlpDiscovery slpDiscovery = new SlpDiscovery();
        ptrDiscovery.setTimeoutSec(timeout);
        usbSearcher.setTimeout(timeout);
        slpDiscovery.setTimeout(timeout);
        // All three searchers are started before any waiting so they run at the same time; a
        // searcher whose start result is not 0 is never polled.
        int rFlag = ptrDiscovery.start();
        int uFlag = usbSearcher.start();
        int sFlag = slpDiscovery.search();
        // The flags do not follow the searcher names: bSLP follows PrinterDiscovery and bAirPrint
        // follows SlpDiscovery.
        boolean bSLP = rFlag == 0;
        boolean bUSB = uFlag == 0;
        boolean bAirPrint = sFlag == 0;

        // Polls every 300 ms until every started searcher reports it is no longer running, so the
        // wait length depends on the searchers themselves; an interrupt is swallowed and polling
        // goes on.
        while (bSLP | bUSB | bAirPrint) {
            try {
                Thread.sleep(300L);
            } catch (InterruptedException e) {
            }

            if (bSLP && !ptrDiscovery.isRunning()) {
                bSLP = false;
            }

            if (bUSB && !usbSearcher.isRunning()) {
                bUSB = false;
            }

            if (bAirPrint && !slpDiscovery.isRunning()) {
                bAirPrint = false;
            }
        }

        // stop is called on all three, including any that failed to start.
        ptrDiscovery.stop();
        usbSearcher.stop();
        slpDiscovery.stop();
        if (slpMulticastLock.isHeld()) {
            slpMulticastLock.release();
        }

        // Each code starts at 2000 and is passed as a one-element array, so the value stays 2000
        // if a getter does not write it.
        int[] rRC = new int[]{2000};
        int[] uRC = new int[]{2000};
        int[] sRC = new int[]{2000};
        String[] rArrAddress = ptrDiscovery.getFoundAddresses(rRC);
        String[] uArrAddress = usbSearcher.getAddresses(uRC);
        String[] sArrAddress = slpDiscovery.getAddresses(sRC);
        // Addresses are laid out as PrinterDiscovery, then USB, then SLP, and copied only if all
        // of them fit; for example 60 + 30 + 20 = 110 against 100 slots copies nothing.
        if (arrMacAddress.length >= rArrAddress.length + uArrAddress.length + sArrAddress.length) {
            System.arraycopy(rArrAddress, 0, arrMacAddress, 0, rArrAddress.length);
            System.arraycopy(uArrAddress, 0, arrMacAddress, rArrAddress.length, uArrAddress.length);
            System.arraycopy(sArrAddress, 0, arrMacAddress, rArrAddress.length + uArrAddress.length, sArrAddress.length);
        }

        // The full count is reported even when the copy above was skipped; searchESCPOSPrinter
        // compares it with its buffer size to detect that case.
        nMacAddress[0] = rArrAddress.length + uArrAddress.length + sArrAddress.length;
        PrinterInfo[] rArrPrinter = ptrDiscovery.getPrinters();
        WifiPrinterRecord[] uArrPrinter = usbSearcher.getRecords();
        ServiceInfo[] sArrPrinter = slpDiscovery.getServices();
        PrinterDevice[] rPrinterDevices = new PrinterDevice[0];
        int i;
        // PrinterDiscovery results get kind 0, the USB overload below gives kind 1 and the SLP
        // overload kind 2; a null or empty list leaves an empty array so the length sums stay
        // valid.
        if (null != rArrPrinter && rArrPrinter.length > 0) {
            rPrinterDevices = new PrinterDevice[rArrPrinter.length];

            for (i = 0; i < rArrPrinter.length; ++i) {
                rPrinterDevices[i] = new PrinterDevice();
                rPrinterDevices[i].group = rArrPrinter[i].group;
                rPrinterDevices[i].address = rArrPrinter[i].address;
                rPrinterDevices[i].name = rArrPrinter[i].name;
                rPrinterDevices[i].model = rArrPrinter[i].model;
                rPrinterDevices[i].serialNumber = rArrPrinter[i].serialNumber;
                rPrinterDevices[i].kind = 0;
                String a = rArrPrinter[i].address;
                String g = rArrPrinter[i].group;
                String n = rArrPrinter[i].name.trim();
                String f = rArrPrinter[i].firmware;
                String m = rArrPrinter[i].macAddress;
                String p = rArrPrinter[i].address;
                String l = rArrPrinter[i].location;
                String mo = rArrPrinter[i].model;
            }
        }

        PrinterDevice[] uPrinterDevices = toDeviceArray(uArrPrinter);
        PrinterDevice[] sPrinterDevices = toDeviceArray(sArrPrinter);
        // Same all-or-nothing copy, in the same source order as the addresses.
        if (arrPrinterDevice.length >= rPrinterDevices.length + uPrinterDevices.length + sPrinterDevices.length) {
            System.arraycopy(rPrinterDevices, 0, arrPrinterDevice, 0, rPrinterDevices.length);
            System.arraycopy(uPrinterDevices, 0, arrPrinterDevice, rPrinterDevices.length, uPrinterDevices.length);
            System.arraycopy(sPrinterDevices, 0, arrPrinterDevice, rPrinterDevices.length + uPrinterDevices.length, sPrinterDevices.length);
        }

        // Returns 0 if any searcher's code is 0, and 1106 only if all three are 1500; for example
        // 1500, 1500, 2000 gives 1104.
        if (rRC[0] != 0 && uRC[0] != 0 && sRC[0] != 0) {
            if (rRC[0] == 1500 && uRC[0] == 1500 && sRC[0] == 1500) {
                rtn = 1106;
            } else {
                rtn = 1104;
            }
        } else {
            rtn = 0;
        }

        return rtn;
    }

    /**
     * Port 0 searches the network and USB, ports 1 and 2 search Bluetooth.
     * A zero timeout on a Bluetooth port returns the paired devices without scanning.
     */
    static int searchByPort(PrinterSearch search, int port, int timeoutSec, String[] arrMacAddress, PrinterDevice[] arrPrinterDevice, int[] nMacAddress) {
        // 1101 is what is left for a timeout outside 0 to 30, a port other than 0, 1 or 2, or port
        // 0 with a zero timeout.
        int rtn = 1101;
        if (timeoutSec >= 0 && timeoutSec <= 30) {
            if (port == 0) {
                if (timeoutSec != 0) {
                    rtn = search.searchAll(timeoutSec, arrMacAddress, arrPrinterDevice, nMacAddress);
                }
            } else if (port == 1 || port == 2) {
                if (timeoutSec == 0) {
                    if (search.context == null) {
                        rtn = 1006;
                    } else {
                        // The scanner instance is built for the context and then dropped; the
                        // paired list comes from the static getPairedDevices.
                        new BluetoothScanner(search.context);
                        int[] status = new int[1];
                        BluetoothDevice[] pairedDevices = BluetoothScanner.getPairedDevices(status);
                        rtn = 0;
                        // 1505 maps to 1007 and 1504 to 1008, the same mapping searchBluetooth
                        // applies to its scan start code.
                        if (status[0] == 1505) {
                            rtn = 1007;
                        } else {
                            if (status[0] != 1504) {
                                int count = 0;
                                // Paired devices are written straight into the caller's arrays
                                // from index 0, with group set to "" and only address and name
                                // filled.
                                for (BluetoothDevice device : pairedDevices) {
                                    arrMacAddress[count] = device.getAddress();
                                    arrPrinterDevice[count] = new PrinterDevice();
                                    arrPrinterDevice[count].group = "";
                                    arrPrinterDevice[count].address = device.getAddress();
                                    arrPrinterDevice[count].name = device.getName();
                                    count++;
                                    device.getAddress();
                                    device.getName();
                                    device.getBondState();
                                    device.getBluetoothClass().describeContents();
                                    device.getBluetoothClass().getDeviceClass();
                                    device.getBluetoothClass().getMajorDeviceClass();
                                    device.getBluetoothClass().hashCode();
                                }
                                // With no paired devices the result is 1106 rather than 0.
                                nMacAddress[0] = count;
                                if (count > 0) {
                                    return rtn;
                                }
                                return 1106;
                            }
                            rtn = 1008;
                        }
                    }
                } else {
                    // A timeout of 1 to 30 seconds runs a live scan instead of listing paired
                    // devices.
                    rtn = search.searchBluetooth(timeoutSec, arrMacAddress, arrPrinterDevice, nMacAddress);
                }
            }
        }
        return rtn;
    }

    /**
     * Converts SLP services to PrinterDevice with kind 2; overload resolution picks this one by
     * the array's element type.
     */
    private static PrinterDevice[] toDeviceArray(ServiceInfo[] sArrPrinter) {
        PrinterDevice[] sPrinterDevices = new PrinterDevice[0];
        if (null != sArrPrinter && sArrPrinter.length > 0) {
            sPrinterDevices = new PrinterDevice[sArrPrinter.length];

            for (int i = 0; i < sArrPrinter.length; ++i) {
                sPrinterDevices[i] = new PrinterDevice();
                sPrinterDevices[i].group = sArrPrinter[i].group;
                sPrinterDevices[i].address = sArrPrinter[i].address;
                sPrinterDevices[i].name = sArrPrinter[i].name;
                sPrinterDevices[i].model = sArrPrinter[i].model;
                sPrinterDevices[i].serialNumber = sArrPrinter[i].serialNumber;
                sPrinterDevices[i].kind = 2;
                String a = sArrPrinter[i].address;
                String g = sArrPrinter[i].group;
                String n = sArrPrinter[i].name.trim();
                String m = sArrPrinter[i].model;
                String p = sArrPrinter[i].protocol;
                String pt = sArrPrinter[i].port;
                String pa = sArrPrinter[i].path;
                String v = sArrPrinter[i].version;
                String s = sArrPrinter[i].serialNumber;
            }
        }

        return sPrinterDevices;
    }

    /**
     * Converts the USB searcher's WifiPrinterRecord entries to PrinterDevice with kind 1.
     */
    private static PrinterDevice[] toDeviceArray(WifiPrinterRecord[] uArrPrinter) {
        PrinterDevice[] uPrinterDevices = new PrinterDevice[0];
        if (null != uArrPrinter && uArrPrinter.length > 0) {
            uPrinterDevices = new PrinterDevice[uArrPrinter.length];

            for (int i = 0; i < uArrPrinter.length; ++i) {
                uPrinterDevices[i] = new PrinterDevice();
                uPrinterDevices[i].group = uArrPrinter[i].group;
                uPrinterDevices[i].address = uArrPrinter[i].address;
                uPrinterDevices[i].name = uArrPrinter[i].name;
                uPrinterDevices[i].model = uArrPrinter[i].model;
                uPrinterDevices[i].serialNumber = uArrPrinter[i].serialNumber;
                uPrinterDevices[i].kind = 1;
                String a = uArrPrinter[i].address;
                String g = uArrPrinter[i].group;
                String n = uArrPrinter[i].name.trim();
                String p = uArrPrinter[i].protocol;
                String pt = uArrPrinter[i].path;
                String v = uArrPrinter[i].version;
                String m = uArrPrinter[i].macAddress;
                String mo = uArrPrinter[i].model;
                int pn = uArrPrinter[i].portNumber;
                int t = uArrPrinter[i].timeoutMs;
                int r = uArrPrinter[i].retryCount;
                int f = uArrPrinter[i].flags;
                int s = uArrPrinter[i].status;
            }
        }

        return uPrinterDevices;
    }

    /**
     * Never returns null; an empty array stands in until the first searchESCPOSPrinter call.
     */
    public static PrinterDevice[] getLastFound() {
        return null != lastFound ? lastFound : new PrinterDevice[0];
    }

    final int searchBluetooth(int timeoutSec, String[] arrMacAddress, PrinterDevice[] arrDevice, int[] nDevice) {
        int result;

        if (null == this.context) {
            result = 1006;
            return result;
        }

        BluetoothScanner blScanner = new BluetoothScanner(context);
        int nDiscoverTimeOutSecond = timeoutSec;
        // The scan length is written to the scanner field before startScan, so it has to be set
        // first.
        blScanner.maxScanSeconds = nDiscoverTimeOutSecond;
        int errorCode = blScanner.startScan();
        if (errorCode == 1505) {
            result = 1007;
            return result;
        }

        if (errorCode == 1504) {
            result = 1008;
            return result;
        }

        // Any other nonzero start code skips the wait but still reads and reports whatever the
        // scanner holds.
        boolean bSearch = (errorCode == 0);

        while (bSearch) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Log.e("searchBluetoothPrinter", e.getMessage());
            }

            if (!blScanner.isScanning()) {
                bSearch = false;
            }
        }

        // Preset to 2000 for the same reason as in searchAll; only the exact value 0 counts as
        // success.
        int[] rc = new int[]{2000};
        String[] listDevStr = blScanner.getDeviceAddresses(rc);
        // All-or-nothing copy: the addresses are copied only if every one of them fits, while
        // nDevice still gets the full count.
        if (arrMacAddress.length >= listDevStr.length) {
            System.arraycopy(listDevStr, 0, arrMacAddress, 0, listDevStr.length);
        }

        nDevice[0] = listDevStr.length;
        BluetoothDevice[] arrDevices = blScanner.getDevices();
        PrinterDevice[] printerDevices = new PrinterDevice[0];
        // BluetoothDevice.getAddress and getName can return null, so each null becomes "" before
        // trim and the later copy.
        if (null != arrDevices && arrDevices.length > 0) {
            printerDevices = new PrinterDevice[arrDevices.length];

            for (int i = 0; i < arrDevices.length; ++i) {
                printerDevices[i] = new PrinterDevice();
                printerDevices[i].group = "";
                printerDevices[i].address = arrDevices[i].getAddress();
                if (null == printerDevices[i].address) {
                    printerDevices[i].address = "";
                }

                printerDevices[i].name = arrDevices[i].getName();
                if (null == printerDevices[i].name) {
                    printerDevices[i].name = "";
                }

                String a = printerDevices[i].address;
                String g = printerDevices[i].group;
                String n = printerDevices[i].name.trim();
            }
        }

        if (arrDevice.length >= printerDevices.length) {
            System.arraycopy(printerDevices, 0, arrDevice, 0, printerDevices.length);
        }

        int rtn;
        // 0 gives 0, 1500 gives 1106, and anything else, including the untouched 2000, gives 1104.
        if (rc[0] != 0) {
            if (rc[0] == 1500) {
                rtn = 1106;
            } else {
                rtn = 1104;
            }
        } else {
            rtn = 0;
        }

        return rtn;
    }

    /**
     * The result code is discarded, so an empty return cannot tell failure from finding nothing.
     */
    public final synchronized String[] searchPrinters(int port, int timeoutSec) {
        int[] rc = new int[1];
        return this.searchESCPOSPrinter(port, timeoutSec, rc);
    }

    public final synchronized String[] searchESCPOSPrinter(int port, int timeoutSec, int[] resultCode) {
        // Both buffers hold 100 entries, which caps how many printers one call can return.
        final String[] tempAddressBuffer = new String[100];
        final PrinterDevice[] tempDeviceBuffer = new PrinterDevice[100];
        int[] numPrinter = new int[1];
        final SearchTask task = new SearchTask(this, port, timeoutSec, tempAddressBuffer, tempDeviceBuffer, numPrinter);
        final Thread taskThread = new Thread(task);
        // The task thread is joined at once, so the caller blocks as if the search ran inline;
        // synchronized keeps two calls on the same instance from overlapping.
        taskThread.start();

        try {
            taskThread.join();
            int result = task.getResultCode();
            resultCode[0] = result;
        } catch (InterruptedException e) {
            // An interrupted wait sets 1104, and the buffers are then read as they stand.
            resultCode[0] = 1104;
        }

        int rc = resultCode[0];
        // A count above 100, the size of both temporary buffers, means the copy into them was
        // skipped, so nothing is returned.
        final int count = numPrinter[0] <= tempAddressBuffer.length ? numPrinter[0] : 0;
        final String[] buffer = new String[count];
        System.arraycopy(tempAddressBuffer, 0, buffer, 0, count);
        final PrinterDevice[] deviceBuffer = new PrinterDevice[count];
        System.arraycopy(tempDeviceBuffer, 0, deviceBuffer, 0, count);
        // Replaced on every call, with an empty array when nothing was found or the count exceeded
        // 100.
        lastFound = deviceBuffer;
        return buffer;
    }

    /**
     * Always returns 0, and null is accepted, in which case later searches return 1006.
     */
    public final int setContext(Context context) {
        this.context = context;
        return 0;
    }
}
