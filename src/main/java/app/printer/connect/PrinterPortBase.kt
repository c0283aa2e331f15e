package app.printer.connect

import app.connection.Connection
import app.printer.detect.ListOps

/**
 * Base of the model detectors that find the model from what the connection already knows (NIC
 * information, USB product or accessory name): [PrinterBase] with resolve for sendRequest. The
 * emulation follows from the resolved model.
 */
abstract class PrinterPortBase(port: Connection) : PrinterBase(port) {
    abstract val connection: Connection

    /**
     * The identifier in the normalised form the port names are compared in.
     */
    var hostIdentifier: String? = null

    /**
     * Comes from connection, which may differ from the port the constructor took.
     */
    val identifier: String
        get() = connection.identifier

    abstract fun resolve(defaultTimeout: Int)

    override fun sendRequest(timeout: Int) {
        // resolve must run first, because the emulation is derived from the model it sets.
        resolve(timeout)
        emulation = ListOps.getEmulation(model)
    }
}
