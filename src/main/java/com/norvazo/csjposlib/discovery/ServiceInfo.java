package com.norvazo.csjposlib.discovery;

/**
 * One answer to SlpDiscovery's service request (written by ReceiveTask): group is the address it
 * came from, address and macAddress the MAC address derived from the name, localAddress the local
 * address it came in on; the other fields are the answer's attributes.
 */
public final class ServiceInfo {
	/**
	 * Every field starts empty, so a missing attribute reads as an empty string. port is kept as
	 * text.
	 */
	public String group = "";
	public String address = "";
	public String name = "";
	public String model = "";
	public String product = "";
	public String mode = "";
	public String version = "";
	public String netType = "";
	public String macAddress = "";
	public String localAddress = "";
	public String protocol = "";
	public String port = "";
	public String path = "";
	public String serialNumber = "";
}
