/*
 * Background loop that, while the device's writeRunning flag is set, polls its status about every
 * 200 ms and passes any non-zero status to statusListener. Exceptions are logged, and the loop
 * does not stop.
 */
package com.norvazo.csjposlib.cashchanger;

import android.util.Log;

final class StatusEventThread extends Thread {
    private CashDepositDevice channel;

    public StatusEventThread(CashDepositDevice device) {
        this.channel = device;
    }

    @Override
    public final void run() {
        while(this.channel.writeRunning) {
            try {
                int status = this.channel.pollStatus();
                if (status != 0 && this.channel.statusListener != null) {
                    this.channel.statusListener.onStatusUpdateEvent(status);
                }
            } catch (Exception e) {
                Log.e("Event", e.toString());
            }

            try {
                // The flag is checked again so shutdown is not delayed by a final 200 ms sleep.
                if (this.channel.writeRunning) {
                    Thread.sleep(200L);
                }
            } catch (Exception ignored) {
            }
        }

    }
}
