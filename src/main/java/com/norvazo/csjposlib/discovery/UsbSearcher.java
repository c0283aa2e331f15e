package com.norvazo.csjposlib.discovery;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;

/**
 * The USB part of PrinterSearch.searchAll: lists the attached devices of USB class 7 (printer)
 * with the vendor ids PrinterConnector.connectUsb accepts. The list is read at start, so the
 * search is over at once.
 */
final class UsbSearcher {

	private final Context context;
	private final ArrayList<WifiPrinterRecord> found = new ArrayList<WifiPrinterRecord>();
	private int status = 2000;

	UsbSearcher(Context context) {
		this.context = context;
	}

	/** The list is read at once, so there is no time to wait. */
	void setTimeout(int timeoutSec) {
	}

	int start() {
		// Cleared first, so a repeated start lists only the devices attached now.
		found.clear();
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if (manager == null) {
			status = 2000;
			return status;
		}
		for (UsbDevice device : manager.getDeviceList().values()) {
			int vid = device.getVendorId();
			int pid = device.getProductId();
			// Only the first interface's class is checked. Vendor 1317 counts only with product
			// 42754.
			if (device.getInterfaceCount() > 0 && device.getInterface(0).getInterfaceClass() == 7
					&& (vid == 7568 || vid == 10032 || (vid == 1317 && pid == 42754))) {
				WifiPrinterRecord record = new WifiPrinterRecord();
				record.address = device.getDeviceName();
				record.name = device.getProductName() != null ? device.getProductName() : "";
				// The ids are decimal, for example "1317:42754".
				record.model = vid + ":" + pid;
				record.serialNumber = "";
				found.add(record);
			}
		}
		// start returns 0 whenever the scan ran, even with nothing found; 1500 then reaches
		// callers through getAddresses.
		status = found.isEmpty() ? 1500 : 0;
		return 0;
	}

	boolean isRunning() {
		return false;
	}

	void stop() {
	}

	String[] getAddresses(int[] resultCode) {
		resultCode[0] = status;
		String[] addresses = new String[found.size()];
		for (int i = 0; i < addresses.length; i++) {
			addresses[i] = found.get(i).address;
		}
		return addresses;
	}

	WifiPrinterRecord[] getRecords() {
		return found.toArray(new WifiPrinterRecord[0]);
	}
}
