package com.norvazo.csjposlib.cashchanger;

/**
 * One queued status event of a cash device (power 2001-2003, holding 101/102, full, sensor,
 * escrow), taken by its status thread for the StatusEventRelay.
 */
final class StatusEvent {
    /**
     * Final: the code is fixed when the event is queued.
     */
    private final int status;

    StatusEvent(int status) {
        this.status = status;
    }

    int getStatus() {
        return status;
    }
}
