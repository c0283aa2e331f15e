package com.norvazo.csjposlib.cashchanger;

/**
 * Background poller of CashChangerDriver while pollingActive, holding the connection lock for each
 * pass: checks the link over SNMP, reads the status (and the deposit state while a deposit is
 * under way), refreshes counts and flags when they changed, and after a failure reports the
 * changer offline and reopens the port. The twin of CashDepositDevice's TimeSyncThread.
 */
final class PollThread extends Thread {
    private final CashChangerDriver driver;

    PollThread(CashChangerDriver driver) {
        this.driver = driver;
    }

    @Override
    public final void run() {
        // These one-element arrays are the out values that the access calls fill.
        byte[] status = new byte[1];
        boolean[] changed = new boolean[1];
        // Kept across passes, so the reopen runs at the start of the next pass, under the lock.
        boolean reopen = false;
        while (driver.pollingActive) {
            synchronized (driver.connection.lock) {
                try {
                    if (reopen) {
                        driver.connection.reset();
                        driver.writeBytes(new byte[]{4, 4});
                        reopen = false;
                    }
                    // Stays 1102 when the network check fails, and that counts as a failure below.
                    int result = 1102;
                    if (CashChangerDriver.queryNetworkStatus(driver)) {
                        result = driver.depositStatus == 2 ? CashChangerDriver.accessReadStatus(driver, status, changed)
                                : CashChangerDriver.accessPollDepositStatus(driver, changed);
                        // updateStatus runs only after a successful read that reported a change.
                        if (result == 0 && changed[0]) {
                            result = driver.updateStatus();
                        }
                    }
                    if (result != 0) {
                        CashChangerDriver.markOffline(driver);
                        reopen = true;
                    }
                } catch (Exception e) {
                    CashChangerDriver.markOffline(driver);
                    reopen = true;
                }
            }
            // Waits outside the lock, so others can use the connection between passes.
            CashChangerDriver.waitWhilePolling(driver);
        }
    }
}
