/*
 * Carries one search's port, timeout, address list and the caller's device and count arrays to
 * searchByPort, and keeps the code it returns for getResultCode.
 */
package com.norvazo.csjposlib.discovery;

/**
 * Runs PrinterSearch.searchByPort on the thread searchESCPOSPrinter starts for it.
 */
final class SearchTask implements Runnable {

	private final PrinterSearch search;
	private final int port;
	private final int timeoutSec;
	private final String[] addresses;
	private final PrinterDevice[] devices;
	private final int[] count;
	/**
	 * Volatile and 1104 until run returns, so another thread reads either that code or
	 * searchByPort's result.
	 */
	private volatile int resultCode = 1104;

	SearchTask(PrinterSearch search, int port, int timeoutSec, String[] addresses, PrinterDevice[] devices, int[] count) {
		this.search = search;
		this.port = port;
		this.timeoutSec = timeoutSec;
		this.addresses = addresses;
		this.devices = devices;
		this.count = count;
	}

	@Override
	public void run() {
		resultCode = PrinterSearch.searchByPort(search, port, timeoutSec, addresses, devices, count);
	}

	int getResultCode() {
		return resultCode;
	}
}
