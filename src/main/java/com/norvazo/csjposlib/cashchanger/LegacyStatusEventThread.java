/*
 * Background loop that, while the driver's responseThreadRunning flag is set, takes a status event
 * from the driver about every 200 ms and passes any non-zero status to errorListener. Exceptions
 * are logged, and polling continues.
 */
package com.norvazo.csjposlib.cashchanger;

import android.util.Log;

final class LegacyStatusEventThread extends Thread {
    private CashChangerDriver link;

    public LegacyStatusEventThread(CashChangerDriver driver) {
        this.link = driver;
    }

    @Override
    public final void run() {
        while(this.link.responseThreadRunning) {
            try {
                int status = this.link.takeStatusEvent();
                if (status != 0 && this.link.errorListener != null) {
                    this.link.errorListener.onStatusUpdateEvent(status);
                }
            } catch (Exception e) {
                Log.e("Event", e.toString());
            }

            try {
                // The flag is checked again so clearing it ends the thread without a last sleep.
                if (this.link.responseThreadRunning) {
                    Thread.sleep(200L);
                }
            } catch (Exception ignored) {
            }
        }

    }
}
