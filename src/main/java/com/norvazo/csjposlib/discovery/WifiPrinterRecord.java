package com.norvazo.csjposlib.discovery;

/**
 * One printer that UsbSearcher found: address is the USB device name, name the product name,
 * model the vendor and product id, serialNumber the serial number.
 */
public final class WifiPrinterRecord {
	/**
	 * UsbSearcher sets only address, name, model and serialNumber; the rest keep their empty or
	 * zero defaults.
	 */
	public String group = "";
	public String address = "";
	public String name = "";
	public String model = "";
	public String serialNumber = "";
	public String protocol = "";
	public String path = "";
	public String version = "";
	public String macAddress = "";
	public int portNumber = 0;
	public int timeoutMs = 0;
	public int retryCount = 0;
	public int flags = 0;
	public int status = 0;
}
