/*
 * Base for printer detectors: it keeps the given port as sourcePort, plus model and emulation,
 * both Unknown until sendRequest sets them; detect only calls sendRequest.
 */
package app.printer.connect

import app.connection.Connection
import com.starmicronics.stario10.StarPrinterEmulation
import com.starmicronics.stario10.StarPrinterModel

abstract class PrinterBase(port: Connection) {
    val sourcePort: Connection = port
    open var model = StarPrinterModel.Unknown
    open var emulation = StarPrinterEmulation.Unknown

    abstract val port: Connection

    abstract fun sendRequest(timeout: Int)

    // The detector as StarPrinter drives it.
    fun port(): Connection = port

    fun detect(timeout: Int) = sendRequest(timeout)
}
