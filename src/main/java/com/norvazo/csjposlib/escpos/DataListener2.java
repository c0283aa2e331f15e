package com.norvazo.csjposlib.escpos;

/**
 * Receives the data that DataEventThread takes from the port for a DeviceBase.
 */
public interface DataListener2 {
	void onDataEvent(byte[] data);
}
