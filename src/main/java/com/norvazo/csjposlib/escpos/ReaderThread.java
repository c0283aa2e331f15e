/*
 * Runs the owner's read loop while owner.active is set. It forwards incoming bytes to the
 * connection and checks printer presence every few passes. After a failure it keeps reopening the
 * port until a reopen succeeds. Status goes out through notifyStatus, and each pass that runs to
 * completion ends with DeviceBase.pause.
 */
package com.norvazo.csjposlib.escpos;

final class ReaderThread extends Thread {
    private DeviceBase owner;

    public ReaderThread(DeviceBase deviceBase) {
        this.owner = deviceBase;
    }

    @Override
    public final void run() {
        byte[] replyBuffer = new byte[256];
        int checkTimer = 0;
        int checkingPower = 0;
        boolean powerOnline = true;
        boolean portOpen = true;

        while (this.owner.active) {
            // Recovery runs first on each pass. A successful reopen clears the flag and sets
            // checkTimer to 4, so the online check runs on the next pass. A failed reopen reports
            // 2002 and retries after a pause.
            if (checkingPower != 0) {
                try {
                    this.owner.connection.reopen();
                    portOpen = true;
                    checkingPower = 0;
                    checkTimer = 4;
                } catch (Exception ex) {
                    this.owner.connection.notifyStatus(2002);
                    portOpen = false;
                    checkingPower = 1;
                    DeviceBase.pause(this.owner);
                    continue;
                }
            }

            // 2001 reports the printer online, 2002 offline
            if (checkTimer >= 5) {
                checkTimer = 0;
                try {
                    if (DeviceBase.isOnline(this.owner)) {
                        powerOnline = true;
                        portOpen = true;
                        this.owner.connection.notifyStatus(2001);
                    } else {
                        // powerOnline stays false until a later check reports online, so reads are
                        // skipped until then, even after a successful reopen.
                        powerOnline = false;
                        portOpen = true;
                        checkingPower = 1;
                        this.owner.connection.notifyStatus(2002);
                    }
                } catch (Exception ex) {
                    portOpen = false;
                    checkingPower = 1;
                    checkTimer = 0;
                    this.owner.connection.notifyStatus(2002);
                }
            } else {
                checkTimer++;
            }

            if (portOpen && powerOnline) {
                try {
                    if (checkingPower != 0) {
                        // Sends one zero byte, then waits up to ten pauses for any reply before
                        // clearing the flag.
                        this.owner.connection.write(new byte[1]);
                        for (int attempt = 0; attempt < 10 && this.owner.active; attempt++) {
                            DeviceBase.pause(this.owner);
                            if (this.owner.connection.read(replyBuffer, replyBuffer.length) > 0) {
                                checkingPower = 0;
                                break;
                            }
                        }
                    } else {
                        // Normal operation takes what the scanner sent as its data.
                        this.owner.connection.queueData(replyBuffer, this.owner.connection.read(replyBuffer, replyBuffer.length));
                    }
                } catch (Exception ex) {
                    this.owner.connection.notifyStatus(2002);
                    portOpen = false;
                    checkingPower = 1;
                }
            }

            DeviceBase.pause(this.owner);
        }
    }
}
