package com.norvazo.sdk;

/**
 * Receives the status codes of a connected Scanner or CashChanger (setStatusUpdateEventCallback).
 */
public interface StatusUpdateListener {
    /**
     * status is a bare int code; the listener maps it to meaning.
     */
    void onStatusUpdateEvent(int status);
}
