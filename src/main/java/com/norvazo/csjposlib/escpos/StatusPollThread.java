/*
 * While the owner is active, holds the connection lock and either drains incoming bytes or, on
 * every sixth pass, runs pollStatus and reports 2001 or 2002 through notifyStatus. A failure
 * reports 2002 and marks the link for reconnection on the next pass.
 */
package com.norvazo.csjposlib.escpos;

import android.util.Log;
import com.norvazo.csjposlib.util.ProtocolConstants;

final class StatusPollThread extends Thread {

	private DeviceBase owner = null;

	public StatusPollThread(DeviceBase parent) {
		owner = parent;
	}

	@Override
	public final void run() {

		byte[] buff = new byte[512];
		boolean delayError = false;

		// Counter for the periodic status poll
		int statusUpdateCnt = 0;

		while (owner.active) {
			synchronized (owner.connection.lock) {
				if (delayError) {
					try {
						owner.connection.reconnect();
						if (owner.connection.framed) {
							CommandBuffer buffer = new CommandBuffer();
							buffer.addChunk(ProtocolConstants.PACKET_HEADER);
							byte chunk[] = new byte[5];
							chunk[1] = (byte) 1;
							chunk[2] = 0x53;
							chunk[3] = 0x50;
							chunk[4] = 0x31;
							buffer.addChunk(chunk);
							owner.connection.write(buffer.getBytes());
						}

						delayError = false;
						// Starting at 4 makes the status poll run on the second pass after a
						// reconnect: 4 reads and becomes 5, then 5 polls.
						statusUpdateCnt = 4;
					} catch (Exception e) {
						DeviceBase.pause(owner);
						// This skips the 200 ms sleep, so failed reconnects are spaced only by
						// pause, which waits 200 ms while the owner is active.
						continue;
					}
				}

				try {
					if (statusUpdateCnt++ >= 5) {
						statusUpdateCnt = 0;
						if (owner.pollStatus()) {
							owner.connection.notifyStatus(2001);
						} else {
							owner.connection.notifyStatus(2002);
						}
					} else {
						owner.connection.read(buff, 512);
					}

				} catch (Exception e) {
					Log.e("Scanner", e.toString());
					owner.connection.notifyStatus(2002);
					delayError = true;
				}
			}
			try {
				if (owner.active) {
					sleep(200);
				}
			} catch (Exception e) {
			}
		}
	}

}
