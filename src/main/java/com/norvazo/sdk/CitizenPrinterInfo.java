package com.norvazo.sdk;

/**
 * One printer found by ESCPOSPrinter.searchCitizenPrinter: ipAddress and macAddress for the
 * network, bdAddress and deviceName for Bluetooth; the others are empty.
 */
public class CitizenPrinterInfo {
	/**
	 * Fields start empty rather than null, so callers need no null checks.
	 */
	public String ipAddress = "";
	public String macAddress = "";
	public String bdAddress = "";
	public String deviceName = "";
}
