package com.starmicronics.stario10

/**
 * Printer status callbacks; set on [StarPrinter.printerDelegate] before openAsync.
 */
abstract class PrinterDelegate {
    /**
     * All callbacks default to no-ops; paper and cover events arrive as opposite-state pairs.
     */
    open fun onReady() {}

    open fun onError() {}

    open fun onPaperReady() {}

    open fun onPaperNearEmpty() {}

    open fun onPaperEmpty() {}

    open fun onCoverOpened() {}

    open fun onCoverClosed() {}

    open fun onCommunicationError(e: StarIO10Exception) {}
}
