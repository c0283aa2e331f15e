package com.norvazo.csjposlib.discovery;

/**
 * One printer found by PrinterSearch: on the network group is its IP address and address its MAC
 * address; over Bluetooth group is empty, address the BD address and name the device name.
 * kind: 0 UDP discovery, 1 USB, 2 SLP.
 */
public final class PrinterDevice {
	public String group = "";
	public String address = "";
	public String name = "";
	public String model = "";
	public String serialNumber = "";
	/**
	 * 0 means UDP discovery, so a record whose kind was never assigned reads as one.
	 */
	public int kind = 0;
}
