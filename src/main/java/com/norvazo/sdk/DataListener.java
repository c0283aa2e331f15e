package com.norvazo.sdk;

/**
 * Receives the data that a connected Scanner reads (setDataEventCallback).
 */
public interface DataListener {
    /**
     * Data arrives as raw bytes; decoding them to text is up to the listener.
     */
    void onDataEvent(byte[] data);
}
