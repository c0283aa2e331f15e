package com.norvazo.csjposlib.display;

import com.norvazo.csjposlib.escpos.DeviceStatusListener;

/**
 * Hands the session's status events (2001 online, 2002 offline) to PrinterDriver's
 * StatusUpdateListener and its log.
 */
final class StatusForwarder implements DeviceStatusListener {

	private final PrinterDriver driver;

	StatusForwarder(PrinterDriver driver) {
		this.driver = driver;
	}

	@Override
	public void onStatusUpdateEvent(int status) {
		// With no listener set, the event is dropped and not logged either.
		if (driver.statusUpdateListener != null) {
			driver.statusUpdateListener.onStatusUpdateEvent(status);
			driver.logSE(status);
		}
	}
}
