/*
 * Printer callback: connection flag, byte data, Boolean-returning writes and StarPrinterStatus
 * reports.
 */
package app.printer.callback

import com.starmicronics.stario10.StarPrinterStatus

public interface PrinterCallback {

    val isConnected: Boolean

    val data: List<Byte>

    fun write(args: List<Byte>): Boolean

    fun onStatus(status: StarPrinterStatus)

}
