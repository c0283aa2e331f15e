package com.norvazo.csjposlib.escpos;

/**
 * Receives the status codes (2001 online, 2002 offline) that EventThread takes from the port.
 */
public interface DeviceStatusListener {
	void onStatusUpdateEvent(int status);
}
