package com.norvazo.csjposlib.transport;

import java.net.InetAddress;

/**
 * Checks that a host answers before a TCP write (ConnectRetry); succeeded tells the result.
 */
final class HostCheckThread extends Thread {

	private final String host;
	private final int timeout;
	/**
	 * Volatile because another thread reads it; it stays false until run ends, and on any failure.
	 */
	public volatile boolean succeeded = false;

	public HostCheckThread(String host, int timeout) {
		this.host = host;
		this.timeout = timeout;
	}

	@Override
	public final void run() {
		try {
			succeeded = InetAddress.getByName(host).isReachable(timeout);
		} catch (Exception e) {
			succeeded = false;
		}
	}
}
