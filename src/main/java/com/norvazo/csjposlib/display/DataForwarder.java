package com.norvazo.csjposlib.display;

import com.norvazo.csjposlib.escpos.EventListener2;

/**
 * Hands the session's status events (2001 online, 2002 offline) to PrinterDriver's
 * StatusUpdateListener and its log.
 */
final class DataForwarder implements EventListener2 {

	private final PrinterDriver driver;

	DataForwarder(PrinterDriver driver) {
		this.driver = driver;
	}

	@Override
	public void onStatusUpdateEvent(int status) {
		if (driver.statusUpdateListener != null) {
			driver.statusUpdateListener.onStatusUpdateEvent(status);
			driver.logSE(status);
		}
	}
}
