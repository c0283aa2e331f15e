/*
 * Bluetooth ESC/POS status source. The full fetch drains the port before parsing, the light fetch
 * parses whatever is already buffered, and initialization cuts the paper through EtbPrintWaiter.
 */
package a.a.a.status

import app.connection.BluetoothConnection
import app.printer.model.StatusParser
import a.a.a.printing.EtbPrintWaiter
import device.util.PortReader
import com.starmicronics.stario10.StarPrinterStatus

class RawPortPrinter(override val rawPort: BluetoothConnection): PrinterBase(rawPort) {
    override fun fetchStatus(timeout: Int): StarPrinterStatus {
        // Drains the port before parsing the status.
        rawPort.flush()
        val parser = StatusParser()
        PortReader.parseStatus(rawPort, parser, timeout)
        return parser.requireStatus()
    }

    /**
     * Skips the flush, so bytes already waiting are parsed as the status.
     */
    override fun fetchStatusLight(timeout: Int): StarPrinterStatus {
        val parser = StatusParser()
        PortReader.parseStatus(rawPort, parser, timeout)
        return parser.requireStatus()
    }

    override fun initialize(timeout: Int) = EtbPrintWaiter(this).sendPaperCut(timeout)
}
