/*
 * Receives cleaned barcode lines and connection status texts from StarPrinter.
 */
package com.talnerix.apps.erplyposwrappers.component.printers.star

interface StarPrinterListener {
    fun onBarcodeDataReceive(data: String)
    fun onBarcodeReaderStatusChange(result: String)
}
