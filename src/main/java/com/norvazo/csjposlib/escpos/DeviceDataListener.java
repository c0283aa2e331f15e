package com.norvazo.csjposlib.escpos;

/**
 * Receives the data that DataEventThread takes from the port for a DeviceBase.
 */
public interface DeviceDataListener {
	void onDataEvent(byte[] data);
}
