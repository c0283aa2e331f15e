/*
 * Tracks whether a display is attached. Each round the session sends parser.commandBytes and
 * passes the reply so far to write, which runs PrinterModeParser over it. After a successful parse
 * the modeFlag is compared with the remembered value. The delegate hears onConnected for true or
 * onDisconnected for false only when that value changed.
 */
package app.printer.callback

import app.printer.model.PrintResult
import app.printer.model.PrinterModeParser
import com.starmicronics.stario10.DisplayDelegate
import com.starmicronics.stario10.StarPrinterStatus
import com.starmicronics.stario10.log.Logger

open class DisplayStatusMonitor(
    private val displayDelegate: DisplayDelegate?
) : PrinterCallback {

    private val parser = PrinterModeParser()

    /**
     * Starts null, so the first successful parse always fires one callback.
     */
    private var connected: Boolean? = null

    override val isConnected = false

    override val data: List<Byte>
        get() = parser.commandBytes

    override fun write(response: List<Byte>): Boolean {
        val modeResult = parser.execute(response, response.size)
        if (modeResult.state == PrintResult.Success) {
            if (connected != (parser.modeFlag ?: throw IllegalStateException("Parse is not succeeded."))) {
                if (parser.modeFlag ?: throw IllegalStateException("Parse is not succeeded.")) {
                    displayDelegate?.also { Logger.createLogRecord(this).logValue(DisplayConnectedLog) }
                    displayDelegate?.onConnected()
                } else {
                    displayDelegate?.also { Logger.createLogRecord(this).logValue(DisplayDisconnectedLog) }
                    displayDelegate?.onDisconnected()
                }
            }
            connected = parser.modeFlag ?: throw IllegalStateException("Parse is not succeeded.")
        }
        // True tells the session this handler has matched for the round.
        return modeResult.state == PrintResult.Success
    }

    override fun onStatus(status: StarPrinterStatus) {
    }
}
