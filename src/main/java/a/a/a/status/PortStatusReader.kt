/*
 * Fetches status over a generic device port. The port is flushed, a LenientAsbStatusParser gets
 * the paper reset sequence as its prefix, and PortReader.receive fills it within the timeout. The
 * class is open for subclassing, and sendRequest runs PrintWaiter.initialize.
 */
package a.a.a.status

import a.a.a.printing.PrintWaiter
import app.connection.DevicePort
import app.printer.command.PaperCommands
import app.printer.model.LenientAsbStatusParser
import com.starmicronics.stario10.StarPrinterStatus
import device.util.PortReader

open class PortStatusReader(rawPort: DevicePort) : StatusReader(rawPort) {
    override val port: DevicePort = rawPort

    override fun fetchStatus(timeout: Int): StarPrinterStatus {
        port.flush()

        val parser = LenientAsbStatusParser().apply {
            prefix = PaperCommands.instance.getPaperResetSequence().toList()
        }

        PortReader.receive(port, parser, timeout)
        return parser.getStatus()
    }

    override fun fetchStatusLight(timeout: Int): StarPrinterStatus {
        return fetchStatus(timeout)
    }

    override fun sendRequest(timeout: Int) {
        PrintWaiter(this).initialize(timeout)
    }
}
