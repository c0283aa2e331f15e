/*
 * Base ByteChannel that forwards raw I/O to the wrapped Connection and leaves status reading to
 * subclasses through fetchStatus and fetchStatusLight. The public status getters call these and
 * log each result.
 */
package a.a.a.status

import android.util.Range
import app.connection.Connection
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.StarPrinterEmulation
import com.starmicronics.stario10.StarPrinterStatus
import com.starmicronics.stario10.log.Logger

abstract class PrinterBase(rawPort: Connection): ByteChannel {
    /**
     * PrinterPortFactory sets this right after it creates the printer; until then it stays
     * Unknown.
     */
    open var emulation: StarPrinterEmulation = StarPrinterEmulation.Unknown

    fun emulation(): StarPrinterEmulation = emulation

    override fun readBytesWithTimeout(size: Int, timeout: Int): List<Byte> {
        val data = ArrayList<Byte>()
        val startTime = System.currentTimeMillis()
        while (true) {
            // Only the missing count is requested, so with a size of 8 and 3 bytes held, the next
            // read asks for 5.
            data.addAll(readAvailableBytes(size - data.size))
            if (data.size == size) {
                break
            }

            // Polls every 10 ms. If the bytes don't all arrive within the timeout, a logged
            // communication error is thrown and the partial data is dropped.
            if (timeout < (if (startTime < 0) 0 else System.currentTimeMillis() - startTime)) {
                val e = StarIO10CommunicationException("Request timed out.")
                Logger.createLogRecord(this).log { Logger.formatError(e) }
                throw e
            }
            Thread.sleep(10L)
        }
        return data
    }

    override val rawPort: Connection = rawPort
    override fun writeBytes(data: List<Byte>, timeout: Int) = rawPort.write(data, timeout)
    override fun readAvailableBytes(size: Int) = rawPort.read(size)
    override fun close() = rawPort.close()
    override fun isOpen() = rawPort.isOpen()
    override fun readBytes(size: Int): List<Byte> = rawPort.readAvailable(size)
    override fun readBytesInRange(range: Range<Int>): List<Byte> = rawPort.read(range)
    /**
     * Opening only flushes the connection; it does not open it.
     */
    override fun open() = rawPort.flush()

    override fun getStatus(timeout: Int) = fetchStatus(timeout).also { Logger.createLogRecord(this).log { Logger.formatStatus(it) } }

    abstract fun fetchStatus(timeout: Int): StarPrinterStatus

    override fun getStatusDetailed(timeout: Int) = fetchStatusLight(timeout).also { Logger.createLogRecord(this).log { Logger.formatStatus(it) } }

    abstract fun fetchStatusLight(timeout: Int): StarPrinterStatus
}
