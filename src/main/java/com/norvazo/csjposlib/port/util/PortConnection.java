package com.norvazo.csjposlib.port.util;

import android.hardware.usb.UsbDeviceConnection;

import com.norvazo.csjposlib.core.util.QueueItem;
import com.norvazo.csjposlib.escpos.CommandBuffer;
import com.norvazo.csjposlib.util.ElementQueue;
import com.norvazo.csjposlib.util.JposException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * One open port (TCP, Bluetooth or USB), shared by the logical devices on one address: printer
 * (interface byte 1), display (8), scanner (16), cash changer (32) and the one-shot drawer and
 * status checks (64). The SDK's files name it PortConnection, PrinterListener, PrinterPort and
 * core.util.BasePort; this is the one definition. transport.SocketConnection,
 * BluetoothConnection and UsbConnection extend it; ConnectionFactory opens them.
 */
public abstract class PortConnection {

	// the physical port, filled by the transport
	public String portName = "";
	public int portType = 0;
	public String address = "";
	public int port = 0;
	/** interface bytes of the devices that hold this port */
	public int flags = 0;
	public InputStream input = null;
	public PrintStream output = null;
	public ElementQueue sendQueue = new ElementQueue();
	public UsbDeviceConnection deviceConnection = null;
	public boolean extendedTimeout = false;

	// shared state of the devices on the port
	public final Object lock = new Object();
	/** CashDepositDevice's name for lock: its commands and its poller share the port. */
	public final Object commandLock = lock;
	/**
	 * Replies and requests of the display, scanner, cash changer and general device travel in 0x7F
	 * frames; their files also call it checkResponseHeader, framedMode, extendedFraming and
	 * packetMode. It stays false: traffic goes unframed.
	 */
	public boolean framed = false;
	public CommandBuffer buffer = new CommandBuffer();
	public int bufferLength = 0;
	public boolean ready = false;
	public int errorCode = 0;
	public int state = 0;
	public boolean dtrReady = false;
	public int statusMask = 0;
	/** the end bytes of the scanner's data events (DeviceBase.setInitBytes), see queueData */
	public byte[] initBytes = null;
	/**
	 * Set false once, by the close(byte) that closes the physical port. ConnectionFactory never
	 * hands out a port that is not alive.
	 */
	private boolean alive = true;
	private final LinkedList<byte[]> dataEvents = new LinkedList<byte[]>();
	private final ByteArrayOutputStream pendingData = new ByteArrayOutputStream();
	private final LinkedList<Integer> statusEvents = new LinkedList<Integer>();

	public abstract int read(byte[] buffer, int length) throws JposException;

	public abstract int readOnce(byte[] buffer, int length) throws JposException;

	public abstract int readWithTimeout(byte[] buffer, int length) throws JposException;

	/** Closes the physical port. */
	public abstract void close();

	public abstract void reopen() throws JposException;

	/** Sends the next entry of sendQueue. */
	public abstract void writeQueued() throws JposException;

	public final boolean isOptionSet(byte option) {
		// True only when every bit of option is set. An option of 0 is always true.
		return (flags & option) == option;
	}

	public final void write(byte[] data) throws JposException {
		CommandBuffer chunk = new CommandBuffer();
		chunk.addChunk(data);
		// Holding sendQueue from enqueue through writeQueued keeps another write from slipping in
		// between.
		synchronized (sendQueue) {
			sendQueue.enqueue(new QueueItem(chunk));
			writeQueued();
		}
	}

	/** Writes one part of a job; the parts after the first may take the longer write timeout. */
	public final void writeBytes(byte[] data, boolean continued) throws JposException {
		// The flag stays set for later write calls until the next writeBytes changes it.
		extendedTimeout = continued;
		write(data);
	}

	/** Waits up to 500 ms for an answer. */
	public final int receive(byte[] buffer, int length) throws JposException {
		return readWithTimeout(buffer, length);
	}

	/** Takes only what has already arrived. */
	public final int readAvailable(byte[] buffer, int length) throws JposException {
		return readOnce(buffer, length);
	}

	public final int readPending(byte[] buffer, int length) throws JposException {
		return readOnce(buffer, length);
	}

	public final int readBlock(byte[] buffer, int length) throws JposException {
		return read(buffer, length);
	}

	public final int readStatus(byte[] buffer, int length) throws JposException {
		return read(buffer, length);
	}

	/**
	 * Input is read straight from the stream, so bytes a caller has taken are gone already; no
	 * other copy is kept that these would have to drop.
	 */
	public final void dropBuffered(byte[] data, int length) {
	}

	/**
	 * Does nothing, like dropBuffered.
	 */
	public final void consume(byte[] data, int length) {
	}

	public final void onReceived(byte[] data, int length) {
	}

	/**
	 * Looks for the printer's 4-byte automatic status (ASB: first byte 0xx1xx00b, the others
	 * 0xxx0xxxb) in the first length bytes of data. Returns {status, bytes up to the end of the
	 * last status found}: status 201 for cover open, 203 for paper end, else 0.
	 */
	public final int[] parseStatus(byte[] data, int length) {
		int[] result = new int[2];
		// i + 3 < length, so a status cut off at the end of the data is not matched. With fewer
		// than 4 bytes the result is {0, 0}.
		for (int i = 0; i + 3 < length; i++) {
			// Mask 0x93 == 0x10 tests bits 7, 1 and 0 clear and bit 4 set. Mask 0x90 == 0 tests
			// bits 7 and 4 clear.
			if ((data[i] & 0x93) == 0x10 && (data[i + 1] & 0x90) == 0 && (data[i + 2] & 0x90) == 0 && (data[i + 3] & 0x90) == 0) {
				// Cover open wins over paper end, and a later status overwrites an earlier one.
				// E.g. 30 00 00 00 gives {201, 4}, and 10 00 0C 00 gives {203, 4}.
				result[0] = (data[i] & 0x20) != 0 ? 201 : (data[i + 2] & 0x0C) != 0 ? 203 : 0;
				result[1] = i + 4;
				// This skips the status just found, so none of its bytes start another match.
				i += 3;
			}
		}
		return result;
	}

	public final boolean isAlive() {
		return alive;
	}

	/**
	 * The device with this interface byte lets go of the port; the last one closes it and takes
	 * it out of ConnectionFactory's pool.
	 */
	public final void close(byte interfaceType) {
		synchronized (lock) {
			// The physical port closes only when no other device's bit remains, and the alive
			// check keeps this to once.
			if ((flags & ~interfaceType) == 0 && alive) {
				close();
				alive = false;
				ConnectionFactory.getInstance().remove(this);
			}
			// The bit is cleared whether or not the port was closed.
			flags &= ~interfaceType;
		}
	}

	/**
	 * sendCommand, sendControl and shutdown do nothing but release the port for this interface
	 * byte.
	 */
	public final void sendCommand(byte interfaceType) {
		close(interfaceType);
	}

	public final void sendControl(byte interfaceType) {
		close(interfaceType);
	}

	public final void shutdown(byte interfaceType) {
		close(interfaceType);
	}

	public final void reconnect() throws JposException {
		reopen();
	}

	public final void reset() throws JposException {
		reopen();
	}

	/** Queues a scanner status event (2001 online, 2002 offline) for pollStatus. */
	public final void notifyStatus(int status) {
		synchronized (statusEvents) {
			statusEvents.add(status);
		}
	}

	/** The oldest queued status event, or 0. */
	public final int pollStatus() {
		synchronized (statusEvents) {
			// Because 0 means empty, a queued status of 0 cannot be told from no event.
			return statusEvents.isEmpty() ? 0 : statusEvents.removeFirst();
		}
	}

	/**
	 * Queues the first length bytes of data, which the scanner's reader took from the port, as
	 * scanner data: one event per call, or with initBytes set (the end bytes given to
	 * setDataEventCallback) one event up to and including each end bytes, the rest kept for the
	 * next call.
	 */
	public final void queueData(byte[] data, int length) {
		synchronized (dataEvents) {
			// New bytes are appended to whatever was left over from the previous call.
			pendingData.write(data, 0, length);
			byte[] all = pendingData.toByteArray();
			byte[] end = initBytes;
			// With initBytes null, start is all.length, so the whole buffer, leftover included,
			// becomes one event and nothing is kept.
			int start = end == null || end.length == 0 ? all.length : 0;
			if (start > 0) dataEvents.add(all);
			for (int i = start; end != null && i + end.length <= all.length; i++) {
				if (Arrays.equals(Arrays.copyOfRange(all, i, i + end.length), end)) {
					// Example with end bytes {0x0D}: "AB\rC" queues "AB\r" and keeps "C". A
					// following "D\r" then queues "CD\r".
					dataEvents.add(Arrays.copyOfRange(all, start, i + end.length));
					start = i + end.length;
					// i++ resumes at the first byte after the match, so matches never overlap.
					i = start - 1;
				}
			}
			pendingData.reset();
			// Only the bytes after the last match are kept for the next call.
			pendingData.write(all, start, all.length - start);
		}
	}

	/** The oldest queued scanner data, or an empty array. */
	public final byte[] pollData() {
		synchronized (dataEvents) {
			// Returns an empty array, never null, when nothing is queued.
			return dataEvents.isEmpty() ? new byte[0] : dataEvents.removeFirst();
		}
	}
}
