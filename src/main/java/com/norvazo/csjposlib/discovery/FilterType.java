package com.norvazo.csjposlib.discovery;

/**
 * How BluetoothScanner picks the printers among Bluetooth devices: by the vendor part of the
 * address, or by the start of the device name.
 */
enum FilterType {
	/**
	 * values() and ordinal() follow this order, so new types go last.
	 */
	DFTYPE_VENDOR_ADDRESS,
	DFTYPE_DEVICE_NAME
}
