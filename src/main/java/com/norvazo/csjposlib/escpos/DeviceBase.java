/*
 * Runs a device over a shared connection with three background threads: a host thread (a status
 * poller on framed links, a reader otherwise), a data-event thread and an event thread.
 * startThreads sets each run flag before starting its thread, and closeConnection clears them in
 * the same order, waiting up to a second for each before shutting the port down. pollStatus checks
 * readiness over the port, and isOnline checks it through SnmpClient.
 */
package com.norvazo.csjposlib.escpos;

import com.norvazo.csjposlib.device.FileLogger;
import com.norvazo.csjposlib.device.SnmpClient;
import com.norvazo.csjposlib.port.exception.PortOpenException;
import com.norvazo.csjposlib.util.ProtocolConstants;

public abstract class DeviceBase extends PrinterBase2 {

	protected int portId = 0;

	volatile boolean active = false;
	// terminate flags for rx and status barcode scanner threads
	volatile boolean eventRunning;
	volatile boolean dataRunning;

	// event listeners
	DeviceDataListener dataListener = null;
	DeviceStatusListener eventListener = null;

	// scanner rx and status threads
	private Thread hostThread;
	private Thread dataThread;
	private Thread statusThread;

	public DeviceBase() {
		new FileLogger("CSJPOSLibS");
	}

	public final void setDataListener(DeviceDataListener listener) {
		dataListener = listener;
	}

	public final void setEventListener(DeviceStatusListener listener) {
		eventListener = listener;
	}

	public final void setInitBytes(byte[] v1) {
		connection.initBytes = v1;
	}

	/**
	 * Writes a status request after the packet header, then reads for about 500 ms in 60 ms steps.
	 * It returns true when it finds a reply marker and the byte five past the marker's start has
	 * either low bit set. It returns false when data came back without a usable marker, and it
	 * throws 108 if the write fails or nothing arrives.
	 */
	final boolean pollStatus() throws PortOpenException {

		CommandBuffer buffer = new CommandBuffer();
		buffer.addChunk(ProtocolConstants.PACKET_HEADER);
		byte[] chunk = new byte[4];
		chunk[2] = 0x47;
		chunk[3] = 0x55;
		buffer.addChunk(chunk);

		try {
			connection.write(buffer.getBytes());
		} catch (Exception e1) {
			throw new PortOpenException(108);
		}
		// wait some time
		sleep(60);

		byte buff[] = new byte[512];
		long time = System.currentTimeMillis() + 500;
		boolean bDataRecvd = false;
		int len;
		while (System.currentTimeMillis() < time) {
			len = 0;
			try {
				len = connection.read(buff, buff.length);
			} catch (Exception e) {
			}

			if (len > 0) {
				bDataRecvd = true;

				for (int i = 0; i < len - 3; i++) {
					// CITIZEN Marker
					if ((buff[i] == 0x7f) && (buff[i + 1] == 0x47)
							&& (buff[i + 2] == 0x55)) {
						// skip header
						i += 5;
						if (i < len) {
							// status field
							byte status = buff[i];
							return (status & 0x03) != 0;
						}
					}
				}
			}
			// wait some time
			sleep(60);
		}

		if (!bDataRecvd) {
			throw new PortOpenException(108);
		}
		return false;
	}

	static void pause(DeviceBase owner) {
		try {
			if (owner.active) {
				Thread.sleep(200L);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Retries SnmpClient until it returns a value other than -1 or one second passes, capping the
	 * first two waits at 200 and 500 ms. A result of 2 gives true and 0 gives false; anything
	 * else, including a timeout, throws 108.
	 */
	static boolean isOnline(DeviceBase owner) throws PortOpenException {
		String address = owner.connection.address;
		int port = owner.portId;
		SnmpClient client = new SnmpClient();
		long deadline = System.currentTimeMillis() + 1000L;
		int attempt = 0;
		int result = -1;
		while (true) {
			long remaining = deadline - System.currentTimeMillis();
			if (0L >= remaining) {
				break;
			}
			// each retry may wait longer, within the overall deadline
			if (attempt == 0) {
				if (remaining > 200L) {
					remaining = 200L;
				}
			} else if (attempt == 1) {
				if (remaining > 500L) {
					remaining = 500L;
				}
			} else if (attempt == 2 && remaining > 1000L) {
				remaining = 1000L;
			}
			result = client.getStatusCode(port, address, "public", (int) remaining);
			if (result != -1) {
				break;
			}
			attempt++;
		}
		if (result != 0) {
			if (result != 2) {
				throw new PortOpenException(108);
			}
			return true;
		}
		return false;
	}

	protected final void startThreads() {

		// startup flag for the threads
		active = true;

		if (connection.framed) {
			// CITIZEN Marker
			hostThread = new StatusPollThread(this);
		} else {
			hostThread = new ReaderThread(this);
		}
		hostThread.start();

		dataRunning = true;
		dataThread = new DataEventThread(this);
		dataThread.start();

		eventRunning = true;
		statusThread = new EventThread(this);
		statusThread.start();
	}

	protected final void closeConnection() {

		// stop threads
		try {
			// Each flag is cleared before its join so that thread's loop can end; join waits at
			// most one second and does not stop a slower thread.
			active = false;
			hostThread.join(1000);

			dataRunning = false;
			dataThread.join(1000);

			eventRunning = false;
			statusThread.join(1000);

		} catch (Exception e) {
			// ignored
		}

		if (connection == null) {
			return;
		}

		try {
			if (connection.isAlive()) {
				connection.shutdown((byte) 16);
			}
		} catch (Exception e) {
			// ignored
		}

		// drop the reference once the port is no longer alive
		if (!connection.isAlive()) {
			connection = null;
		}
	}
}
