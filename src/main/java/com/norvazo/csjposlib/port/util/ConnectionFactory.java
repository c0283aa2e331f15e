package com.norvazo.csjposlib.port.util;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.norvazo.csjposlib.transport.BluetoothConnection;
import com.norvazo.csjposlib.transport.SocketConnection;
import com.norvazo.csjposlib.transport.UsbConnection;
import com.norvazo.csjposlib.util.JposException;

import java.util.ArrayList;

/**
 * Opens the ports: channel 2 USB, 6 TCP, 7 Bluetooth, 8 Bluetooth without pairing security. A
 * port that is open on the same channel and address is handed to the next device (interface
 * byte) instead of being opened twice; PortConnection.close(byte) gives it back.
 */
public final class ConnectionFactory {

	private static final ConnectionFactory instance = new ConnectionFactory();

	private final ArrayList<PortConnection> open = new ArrayList<PortConnection>();

	public static ConnectionFactory getInstance() {
		return instance;
	}

	/**
	 * Synchronized, so two devices opening the same address at once share one port instead of
	 * opening two.
	 */
	public synchronized PortConnection open(int channelType, String address, int port, Context context,
			UsbDevice usbDevice, int timeoutMs, byte interfaceType) throws JposException {
		for (PortConnection c : open) {
			// Channel 8 is looked up as 7. A port this interface byte already holds is not handed
			// out again, so a second device of the same kind gets a new port.
			if (c.portType == (channelType == 8 ? 7 : channelType) && c.address.equals(address) && c.port == port
					&& c.isAlive() && (c.flags & interfaceType) == 0) {
				c.flags |= interfaceType;
				return c;
			}
		}
		PortConnection c;
		switch (channelType) {
			case 2:
				c = new UsbConnection(address, context, usbDevice);
				c.address = address;
				break;
			case 6:
				c = new SocketConnection(address, address, port, timeoutMs);
				break;
			case 7:
			case 8:
				c = new BluetoothConnection(address, address, channelType == 8);
				break;
			default:
				throw new JposException(1002);
		}
		// The new port starts held by this device alone and stays pooled until its last holder
		// calls close(byte).
		c.flags = interfaceType;
		open.add(c);
		return c;
	}

	synchronized void remove(PortConnection connection) {
		open.remove(connection);
	}
}
