/*
 * Reads the status from the drained Bluetooth port with BasicStatusParser and throws
 * IllegalStateException when nothing was parsed; initialization is a no-op.
 */
package a.a.a.status

import app.connection.BluetoothConnection
import app.printer.model.BasicStatusParser
import device.util.PortReader
import com.starmicronics.stario10.StarPrinterStatus

class EmulatedPrinter(override val rawPort: BluetoothConnection): PrinterBase(rawPort) {
    override fun fetchStatus(timeout: Int): StarPrinterStatus {
        rawPort.flush()
        val parser = BasicStatusParser()
        PortReader.parseStatus(rawPort, parser, timeout)
        return parser.status ?: throw IllegalStateException("Parse is not succeeded.")
    }

    /**
     * Sends nothing and never fails.
     */
    override fun initialize(timeout: Int) { }

    /**
     * The light fetch is the same as the full fetch, port drain included.
     */
    override fun fetchStatusLight(timeout: Int) = fetchStatus(timeout)
}
