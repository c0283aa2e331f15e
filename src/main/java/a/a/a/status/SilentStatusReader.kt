/*
 * Reads status over an accessory port in the same way: a flush, a LenientAsbStatusParser prefixed
 * with the paper reset sequence, then PortReader.receive within the timeout. sendRequest does
 * nothing, so no PrintWaiter step runs for this port.
 */
package a.a.a.status

import app.connection.AccessoryPort
import app.printer.command.PaperCommands
import app.printer.model.LenientAsbStatusParser
import com.starmicronics.stario10.StarPrinterStatus
import device.util.PortReader

open class SilentStatusReader(rawPort: AccessoryPort) : StatusReader(rawPort) {
    override val port: AccessoryPort = rawPort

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

    override fun sendRequest(timeout: Int) = Unit
}
