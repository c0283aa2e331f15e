/*
 * Polls the owner's connection for a status code every 100 ms while owner.eventRunning stays set.
 * Each nonzero code goes to the owner's listener if one is registered.
 */
package com.norvazo.csjposlib.escpos;

import android.util.Log;

final class EventThread extends Thread {
    private DeviceBase owner;

    public EventThread(DeviceBase deviceBase) {
        this.owner = deviceBase;
    }

    @Override
    public final void run() {
        int statusCode;
        while (this.owner.eventRunning) {
            try {
                statusCode = this.owner.connection.pollStatus();
                if (statusCode != 0 && this.owner.eventListener != null) {
                    this.owner.eventListener.onStatusUpdateEvent(statusCode);
                }
            } catch (Exception e) {
                Log.e("Event", e.toString());
            }

            try {
                // Skipping the sleep once eventRunning clears lets the thread exit without the
                // extra delay.
                if (this.owner.eventRunning) {
                    Thread.sleep(100L);
                }
            } catch (Exception ex) {
            }
        }
    }
}
