/*
 * Polls a device port for status instead of waiting on one response. readParsedStatus peeks and
 * parses repeatedly and returns the last status that parsed, or null. fetchStatus calls it every
 * 10 ms until a status appears or the timeout passes, and flush() calls it only to discard pending
 * data. sendRequest goes through PrintWaiter.sendPrintData rather than initialize.
 */
package a.a.a.status

import a.a.a.printing.PrintWaiter
import app.connection.DevicePort
import app.printer.model.LenientAsbStatusParser
import app.printer.model.PrintResult
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.StarPrinterStatus
import com.starmicronics.stario10.log.Logger

class PollingStatusReader(rawPort: DevicePort) : StatusReader(rawPort) {
    override fun fetchStatus(timeout: Int): StarPrinterStatus {
        val startTime = System.currentTimeMillis()

        while (true) {
            val state = readParsedStatus()

            // A timeout of 500 gives roughly 50 polls before the exception is logged and thrown.
            if (state != null || timeout.toLong() <= elapsedSince(startTime)) {
                return state ?: throw StarIO10CommunicationException("Request timed out.").also {
                    Logger.createLogRecord(this).log { Logger.formatError(it) }
                }
            }

            Thread.sleep(10)
        }
    }

    override fun flush() {
        readParsedStatus()
    }

    override fun sendRequest(timeout: Int) {
        PrintWaiter(this).sendPrintData(timeout)
    }

    fun readParsedStatus(): StarPrinterStatus? {
        var status: StarPrinterStatus? = null
        var remaining = emptyList<Byte>()
        var size = 0
        var count = 0

        // Keeps reading until the port is drained and at least two statuses were parsed.
        do {
            val parser = LenientAsbStatusParser()
            val bytes = port.peekBytes(BUFFER_SIZE)
            val result = parser.execute(bytes, bytes.size)
            val range = result.range
            size = range.upper - range.lower
            remaining = bytes
            if (result.state == PrintResult.Success) {
                count += 1
                status = parser.status
            }
        } while (remaining.isNotEmpty() && (size != remaining.size || 2 > count))

        return status
    }

    private fun elapsedSince(startTime: Long): Long =
        if (startTime < 0L) 0L else System.currentTimeMillis() - startTime

    private companion object {
        const val BUFFER_SIZE = 1024
    }
}
