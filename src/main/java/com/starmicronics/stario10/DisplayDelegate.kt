package com.starmicronics.stario10

/**
 * Customer display callbacks; set on [StarPrinter.displayDelegate] before openAsync.
 */
abstract class DisplayDelegate {
    /**
     * Every callback does nothing by default; override only the events needed.
     */
    open fun onConnected() {}

    open fun onDisconnected() {}

    open fun onCommunicationError(e: StarIO10Exception) {}
}
