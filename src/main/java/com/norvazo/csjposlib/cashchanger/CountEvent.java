package com.norvazo.csjposlib.cashchanger;

/**
 * One queued deposit change of a cash device: the amount and its counts text, taken by its data
 * thread for the DataEventRelay. CashChangerDriver calls it PendingResult.
 */
final class CountEvent {
    /**
     * Both fields are final, so an event never changes after it is queued.
     */
    final int amount;
    final String counts;

    CountEvent(int amount, String counts) {
        this.amount = amount;
        this.counts = counts;
    }
}
