package com.norvazo.sdk;

/**
 * Receives the events of a connected CashChanger (setDataEventCallback): the event number and
 * its data, e.g. the counts of a deposit.
 */
public interface DataListenerCashChanger {
    /**
     * eventNumber tells how to read data, which comes already as text.
     */
    void onDataEvent(int eventNumber, String data);
}
