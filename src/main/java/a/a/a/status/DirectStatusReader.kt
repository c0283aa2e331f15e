/*
 * Reads printer status over a Bluetooth connection. fetchStatus flushes the port, gives a
 * LenientAsbStatusParser the paper reset sequence as its prefix, receives within the timeout and
 * returns the parsed status. The light variant does the same, and sendRequest runs
 * PrintWaiter.initialize.
 */
package a.a.a.status

import a.a.a.printing.PrintWaiter
import app.connection.BluetoothConnection
import app.printer.command.PaperCommands
import app.printer.model.LenientAsbStatusParser
import com.starmicronics.stario10.StarPrinterStatus
import device.util.PortReader

class DirectStatusReader(rawPort: BluetoothConnection) : StatusReader(rawPort) {
    override val port: BluetoothConnection = rawPort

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
