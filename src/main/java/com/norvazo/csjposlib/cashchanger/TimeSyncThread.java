/*
 * Monitors the deposit device while its polling flag is set. Each pass holds connection.lock,
 * checks the link and queries status, and refreshes counts when the device reports they changed.
 * Any failure marks the device offline and requests a resync: the link is reset, a query is sent,
 * and the current clock is written. pollDelay runs outside the lock, so other users of the
 * connection can take the lock between passes.
 */
package com.norvazo.csjposlib.cashchanger;

import java.text.SimpleDateFormat;
import java.util.Date;

final class TimeSyncThread extends Thread {
    private CashDepositDevice channel;

    public TimeSyncThread(CashDepositDevice device) {
        this.channel = device;
    }

    @Override
    public final void run() {
        byte[] status = new byte[1];
        boolean[] countsChanged = new boolean[1];
        // needsResync stays true until a setDateTime call returns 0, so the resync is retried on
        // every allowed pass.
        boolean needsResync = false;
        boolean resyncAllowed = true;

        while(this.channel.polling) {
            synchronized(this.channel.connection.lock) {
                try {
                    // after a failure, reset the link and send the current clock before polling again
                    if (resyncAllowed && needsResync) {
                        this.channel.connection.reset();
                        this.channel.writeBytes(new byte[]{4, 4});
                        if (CashDepositDevice.queryStatusFor(this.channel, status, countsChanged) == 0) {
                            Date now = new Date();
                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                            // The clock is sent as local time formatted yyyyMMddHHmmss.
                            if (this.channel.setDateTime(format.format(now)) == 0) {
                                needsResync = false;
                            }
                        }
                    }

                    boolean isReady;
                    if (CashDepositDevice.checkLinkStatus(this.channel)) {
                        isReady = true;
                    } else {
                        CashDepositDevice.markOffline(this.channel);
                        needsResync = true;
                        isReady = false;
                    }

                    // Status is not polled while a resync is pending, even if the link check
                    // passed.
                    if (isReady && !needsResync) {
                        int result = CashDepositDevice.queryStatusFor(this.channel, status, countsChanged);
                        // refreshCounts runs only when the query succeeded and reported changed
                        // counts; its result then decides success for the pass.
                        if (result == 0 && countsChanged[0]) {
                            result = this.channel.refreshCounts();
                        }

                        if (result != 0) {
                            CashDepositDevice.markOffline(this.channel);
                            needsResync = true;
                            resyncAllowed = true;
                        } else {
                            resyncAllowed = true;
                        }
                    } else {
                        resyncAllowed = true;
                    }
                } catch (Exception e) {
                    CashDepositDevice.markOffline(this.channel);
                    needsResync = true;
                    resyncAllowed = false;
                }
            }

            CashDepositDevice.pollDelay(this.channel);
        }

    }
}
