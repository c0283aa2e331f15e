package com.norvazo.csjposlib.discovery;

/**
 * One answer to PrinterDiscovery's UDP broadcast (written by DiscoveryReceiver): group is the
 * address it came from, address and macAddress the printer's MAC address, name its host name,
 * model its device type, firmware its version; ip is the IP address the answer names and
 * interfaceAddress the local address it came in on.
 */
public final class PrinterInfo {
	/**
	 * All fields start empty rather than null, so a value an answer lacks reads as an empty
	 * string.
	 */
	public String group = "";
	public String address = "";
	public String name = "";
	public String model = "";
	public String serialNumber = "";
	public String firmware = "";
	public String macAddress = "";
	public String ip = "";
	public String interfaceAddress = "";
	public String location = "";
}
