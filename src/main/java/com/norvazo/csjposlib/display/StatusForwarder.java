package com.norvazo.csjposlib.display;

import com.norvazo.csjposlib.escpos.DataListener2;

/**
 * Hands the session's data events to PrinterDriver's DataListener, then to its log (as the
 * cash changer's relays do: nothing is logged without a listener).
 */
final class StatusForwarder implements DataListener2 {

	private final PrinterDriver driver;

	StatusForwarder(PrinterDriver driver) {
		this.driver = driver;
	}

	@Override
	public void onDataEvent(byte[] data) {
		if (driver.dataListener != null) {
			driver.dataListener.onDataEvent(data);
			driver.logDE(data);
		}
	}
}
