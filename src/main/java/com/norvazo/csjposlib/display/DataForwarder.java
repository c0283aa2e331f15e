package com.norvazo.csjposlib.display;

import com.norvazo.csjposlib.escpos.DeviceDataListener;

/**
 * Hands the session's data events to PrinterDriver's DataListener, then to its log (as the
 * cash changer's relays do: nothing is logged without a listener).
 */
final class DataForwarder implements DeviceDataListener {

	private final PrinterDriver driver;

	DataForwarder(PrinterDriver driver) {
		this.driver = driver;
	}

	@Override
	public void onDataEvent(byte[] data) {
		if (driver.dataListener != null) {
			driver.dataListener.onDataEvent(data);
			// Logged only after the listener returns, so an exception thrown by the listener skips
			// the log.
			driver.logDE(data);
		}
	}
}
