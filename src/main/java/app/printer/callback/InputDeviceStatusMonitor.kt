/*
 * Watches an input device through two parsers that read the same reply. The status parser's
 * coverOpen value drives onConnected and onDisconnected, and the data parser's payload goes to
 * onDataReceived when it is not empty. Each round the session sends both parsers' patterns, then
 * calls write with the whole reply so far until it returns true, which needs both parsers to
 * succeed on that same buffer.
 */
package app.printer.callback

import app.printer.model.CoverStatusParser
import app.printer.model.EtbDataParser
import app.printer.model.PrintResult
import com.starmicronics.stario10.InputDeviceDelegate
import com.starmicronics.stario10.StarPrinterStatus
import com.starmicronics.stario10.log.Logger

open class InputDeviceStatusMonitor(
    private val inputDelegate: InputDeviceDelegate?
) : PrinterCallback {

    private val statusParser = CoverStatusParser()

    private val dataParser = EtbDataParser()

    /**
     * Null before the first successful status parse, so that parse always fires one callback;
     * afterwards a callback fires only when coverOpen changes, so re-parsing a longer buffer does
     * not repeat it.
     */
    private var connected: Boolean? = null

    /**
     * False, so this handler alone never causes the session to read a status.
     */
    override val isConnected = false

    override val data: List<Byte>
        get() {
            val result = mutableListOf<Byte>()
            // Status pattern first, then data pattern, appended into one request.
            result.addAll(statusParser.pattern)
            result.addAll(dataParser.pattern)
            return result
        }

    override fun write(response: List<Byte>): Boolean {
        val statusResult = statusParser.execute(response, response.size)
        if (statusResult.state == PrintResult.Success) {
            if (connected != (statusParser.coverOpen ?: throw IllegalStateException("Parse is not succeeded."))) {
                if (statusParser.coverOpen ?: throw IllegalStateException("Parse is not succeeded.")) {
                    inputDelegate?.also { Logger.createLogRecord(this).logValue(InputConnectedLog) }
                    inputDelegate?.onConnected()
                } else {
                    inputDelegate?.also { Logger.createLogRecord(this).logValue(InputDisconnectedLog) }
                    inputDelegate?.onDisconnected()
                }
            }
            connected = statusParser.coverOpen ?: throw IllegalStateException("Parse is not succeeded.")
        }

        val dataResult = dataParser.execute(response, response.size)
        if (dataResult.state == PrintResult.Success) {
            val payload = dataParser.payload ?: throw IllegalStateException("Parse is not succeeded.")
            if (payload.isNotEmpty()) {
                inputDelegate?.also { Logger.createLogRecord(this).logValue(InputDataLog(payload)) }
                inputDelegate?.onDataReceived(payload)
            }
        }

        // A success from only one parser still returns false, keeping this handler in the
        // session's waiting list.
        return statusResult.state == PrintResult.Success && dataResult.state == PrintResult.Success
    }

    override fun onStatus(status: StarPrinterStatus) {
    }
}
