package com.starmicronics.stario10

/**
 * Input device (e.g. barcode reader) callbacks; set on [StarPrinter.inputDeviceDelegate] before openAsync.
 */
abstract class InputDeviceDelegate {
    open fun onConnected() {}

    open fun onDisconnected() {}

    /**
     * Data comes boxed as List<Byte>; use toByteArray where raw bytes are needed.
     */
    open fun onDataReceived(data: List<Byte>) {}

    open fun onCommunicationError(e: StarIO10Exception) {}
}
