package com.norvazo.csjposlib.display;

import com.norvazo.csjposlib.escpos.DeviceBase;

/**
 * The scanner session that PrinterDriver opens on a connected PrinterConnector: it takes the port
 * and the SNMP status type of the link, and starts DeviceBase's reader, data and status threads.
 */
final class DeviceSession extends DeviceBase {

	DeviceSession(PrinterConnector connector) {
		connection = connector.connection;
		portId = connector.linkType;
		// Started last, so the threads never see connection or portId unset.
		startThreads();
	}

	/** Data events end after these bytes; null gives one event per read. */
	void setDataMask(byte[] mask) {
		setInitBytes(mask);
	}

	int disconnect() {
		closeConnection();
		return 0;
	}
}
