package com.norvazo.csjposlib.transport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the answer to UsbConnection's permission request; UsbConnection itself polls
 * UsbManager.hasPermission, so the receiver only stops listening once the answer is in.
 */
final class UsbPermissionReceiver extends BroadcastReceiver {

	private final UsbConnection owner;

	public UsbPermissionReceiver(UsbConnection owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Other actions are ignored and leave the receiver registered for the permission answer.
		if ("com.norvazo.port.android.USB_PERMISSION".equals(intent.getAction())) {
			try {
				// Unregistering inside onReceive ends further callbacks; a failure, such as
				// already being unregistered, is swallowed.
				owner.context.unregisterReceiver(this);
			} catch (Exception ignored) {
			}
		}
	}
}
