/*
 * Produces a log line from the printer information's string form, built only when invoked.
 */
package app.printer.port

import com.starmicronics.stario10.StarPrinterInformation

internal class PrinterInformationLog(val printerInfo: StarPrinterInformation) : () -> String {
    override fun invoke(): String {
        return "information - $printerInfo"
    }
}
