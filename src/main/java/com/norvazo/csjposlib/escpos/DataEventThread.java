/*
 * Background loop that, while the owner's dataRunning flag stays set, polls the connection about
 * every 100 ms and passes each non-empty chunk to the data listener, logging any failure.
 */
package com.norvazo.csjposlib.escpos;

import android.util.Log;

final class DataEventThread extends Thread {

	// parent reference
	private DeviceBase owner = null;

	public DataEventThread(DeviceBase parent) {
		owner = parent;
	}

	@Override
	public final void run() {
		while (owner.dataRunning) {
			try {
				byte[] v1 = owner.connection.pollData();
				if ((v1.length > 0) && (owner.dataListener != null)) {
					owner.dataListener.onDataEvent(v1);
				}
			} catch (Exception e) {
				Log.e("Event", e.toString());
			}

			try {
				if (owner.dataRunning) {
					sleep(100);
				}
			} catch (Exception e) {
			}
		}
	}

}
