package com.starmicronics.stario10

/**
 * The host device cannot reach the interface (network, Bluetooth or USB unavailable).
 */
class StarIO10IllegalHostDeviceStateException(message: String) : StarIO10Exception(message) {
    /**
     * Internal, so only this module attaches an errorCode; other callers get message only.
     */
    internal constructor(message: String, errorCode: StarIO10ErrorCode) : this(message) {
        this.errorCode = errorCode
    }
}
