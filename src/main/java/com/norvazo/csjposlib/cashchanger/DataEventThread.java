/*
 * Background loop that, while the driver's statusThreadRunning flag is set, asks the driver for a
 * pending result about every 200 ms and passes any positive result and its text to cashListener.
 * Exceptions are logged, and the loop keeps going.
 */
package com.norvazo.csjposlib.cashchanger;

import android.util.Log;

final class DataEventThread extends Thread {
    private CashChangerDriver link;

    public DataEventThread(CashChangerDriver driver) {
        this.link = driver;
    }

    @Override
    public final void run() {
        while(this.link.statusThreadRunning) {
            try {
                // The holder starts as an empty string, so a result with no text still hands the
                // listener a non-null value.
                String[] data = new String[]{""};
                int result = CashChangerDriver.accessTakePendingResult(this.link, data);
                if (result > 0 && this.link.cashListener != null) {
                    this.link.cashListener.onDataEvent(result, data[0]);
                }
            } catch (Exception e) {
                Log.e("Event", e.toString());
            }

            try {
                // The flag is checked again so the thread can end without a final 200 ms wait
                // after it is cleared.
                if (this.link.statusThreadRunning) {
                    Thread.sleep(200L);
                }
            } catch (Exception ignored) {
            }
        }

    }
}
