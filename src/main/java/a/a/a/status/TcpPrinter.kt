/*
 * LAN ESC/POS status source. The status comes from a short-lived second connection, while ETB
 * counter replies on the main connection build up in responseBuffer across calls. open flushes
 * stale bytes and empties that buffer; initialize cuts the paper through EtbPrintWaiter.
 */
package a.a.a.status

import app.connection.LanConnection
import app.printer.model.EtbParser
import app.printer.model.PrintResult
import app.printer.model.PrinterModel
import a.a.a.printing.EtbPrintWaiter
import device.util.PortReader
import device.util.SlidingBuffer
import com.starmicronics.stario10.StarIO10Exception
import com.starmicronics.stario10.StarPrinterStatus

class TcpPrinter(override val rawPort: LanConnection): PrinterBase(rawPort) {
    // Bytes read from the port that are kept until an ETB counter response is parsed from them
    private val responseBuffer = SlidingBuffer<Byte>()

    override fun open() {
        rawPort.flush()
        responseBuffer.clear()
    }

    /**
     * Reads the status over a separate connection on port 9101, retrying until the timeout has passed,
     * then writes a single zero byte to the port.
     */
    override fun fetchStatus(timeout: Int): StarPrinterStatus {
        val startTime = System.currentTimeMillis()
        val parser = PrinterModel()
        while (true) {
            try {
                // Each attempt builds a fresh connection that copies nicInfo, and the finally
                // closes it even if parsing throws.
                LanConnection(this@TcpPrinter.rawPort.identifier, LanConnection.statusPort).apply {
                    nicInfo = this@TcpPrinter.rawPort.nicInfo
                }.apply {
                    open(timeout - (if (startTime < 0) 0 else System.currentTimeMillis() - startTime).toInt())
                    try {
                        PortReader.parseStatus(this@apply, parser, timeout - (if (startTime < 0) 0 else System.currentTimeMillis() - startTime).toInt())
                    } finally {
                        close()
                    }
                }
                break
            } catch (e: StarIO10Exception) {
                // Retries every 100 ms while any time remains; with a timeout of 3000, a failure
                // at 3100 ms rethrows the last error.
                if (timeout - (if (startTime < 0) 0 else System.currentTimeMillis() - startTime).toInt() < 0) {
                    throw e
                }
                Thread.sleep(100L)
            }
        }
        rawPort.writeBytes(listOf('\u0000'.code.toByte()), timeout - (if (startTime < 0) 0 else System.currentTimeMillis() - startTime).toInt())
        return parser.status ?: throw IllegalStateException("Parse is not succeeded.")
    }

    override fun fetchStatusLight(timeout: Int): StarPrinterStatus {
        val status = fetchStatus(timeout)
        val parser = EtbParser()
        // New bytes are appended rather than replacing the buffer, so a reply split across calls
        // can still be parsed later.
        responseBuffer.addAll(rawPort.read(1024))
        val result = parser.execute(responseBuffer.readAll().toList(), responseBuffer.available())
        // Only on success is the counter overwritten and the consumed range removed; otherwise the
        // status keeps its own counter and the bytes stay buffered.
        if (result.state == PrintResult.Success) {
            status.detail.etbCounter = parser.etbCounter ?: throw IllegalStateException("Parse is not succeeded.")
            responseBuffer.removeRange(result.range)
        }
        return status
    }

    override fun initialize(timeout: Int) = EtbPrintWaiter(this).sendPaperCut(timeout)
}
