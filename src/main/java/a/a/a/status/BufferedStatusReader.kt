/*
 * Turns raw bytes from a LAN connection into parsed payloads and fetches printer status over a
 * second connection. fillBuffers drains the port into receiveBuffer, cuts it into chunks that a
 * LenientAsbStatusParser accepts, and appends each payload to parseBuffer, which all three read
 * methods serve from. fetchStatus opens a fresh status connection for each attempt and retries
 * until the timeout runs out. open() resets the port and clears both buffers.
 */
package a.a.a.status

import a.a.a.printing.PrintWaiter
import android.util.Range
import app.connection.LanConnection
import app.printer.command.PaddingCommands
import app.printer.model.LenientAsbStatusParser
import app.printer.model.PrintResult
import com.starmicronics.stario10.StarIO10Exception
import com.starmicronics.stario10.StarPrinterStatus
import device.util.PortReader
import device.util.SlidingBuffer

class BufferedStatusReader(rawPort: LanConnection) : StatusReader(rawPort) {
    override val port: LanConnection = rawPort

    /**
     * Holds bytes peeked from the port that have not been parsed yet; parseBuffer holds only the
     * payloads extracted from them.
     */
    private val receiveBuffer = SlidingBuffer<Byte>()
    private val parseBuffer = SlidingBuffer<Byte>()

    override fun open() {
        port.reset()
        receiveBuffer.clear()
        parseBuffer.clear()
    }

    override fun readBytes(amount: Int): List<Byte> {
        fillBuffers()
        // parseBuffer.offset is not moved here, unlike readAvailableBytes, which advances it by
        // the count it returns.
        return parseBuffer.read(amount).toList()
    }

    override fun readBytes(range: Range<Int>): List<Byte> {
        fillBuffers()
        return parseBuffer.takeRange(range).toList()
    }

    override fun readAvailableBytes(limit: Int): List<Byte> {
        fillBuffers()
        val result = parseBuffer.read(limit).toList()
        parseBuffer.offset += result.size
        return result
    }

    override fun fetchStatus(timeout: Int): StarPrinterStatus {
        val startTime = System.currentTimeMillis()
        port.flush()

        // One parser serves every retry below, and its status is what the method returns after the
        // loop.
        val parser = LenientAsbStatusParser()

        while (true) {
            try {
                // The status is read over a separate connection on port 9101.
                val statusPort = LanConnection(port.identifier, LanConnection.statusPort)
                statusPort.nicInfo = port.nicInfo
                statusPort.selectMode(timeout - elapsedSince(startTime).toInt())
                try {
                    parser.prefix = PaddingCommands.instance.getPaddingSequence().toList()
                    PortReader.receive(statusPort, parser, timeout - elapsedSince(startTime).toInt())
                } finally {
                    statusPort.reset()
                }
                break
            } catch (exception: StarIO10Exception) {
                // Retries only while time is left: with timeout 3000, a failure at 3050 ms elapsed
                // leaves -50 and rethrows; otherwise it waits 100 ms and tries again.
                if (timeout - elapsedSince(startTime).toInt() < 0) {
                    throw exception
                }
                Thread.sleep(100)
            }
        }

        // After a successful read, a single zero byte goes to the main port with whatever time
        // remains.
        port.writeBytes(listOf(0x00), timeout - elapsedSince(startTime).toInt())
        return parser.getStatus()
    }

    override fun fetchStatusLight(timeout: Int): StarPrinterStatus {
        return fetchStatus(timeout)
    }

    override fun sendRequest(timeout: Int) {
        PrintWaiter(this).initialize(timeout)
    }

    fun fillBuffers() {
        while (true) {
            // Peeks in blocks of up to BUFFER_SIZE until the port returns nothing.
            val bytes = port.peekBytes(BUFFER_SIZE)
            if (bytes.isEmpty()) {
                break
            }

            receiveBuffer.addAll(bytes)
        }

        val rawData = receiveBuffer.readAll().toByteArray()
        val chunk = mutableListOf<Byte>()

        // A new parser runs on the growing chunk after every byte. For bytes A, B, C where [A] is
        // Incomplete and [A, B] is Success, the payload of A B is kept, two bytes leave the front
        // of receiveBuffer and C starts a new chunk. Failure drops the chunk with no payload, and
        // a chunk still Incomplete at the end is not removed here.
        rawData.forEach { byte ->
            chunk.add(byte)
            val parser = LenientAsbStatusParser()
            val result = parser.execute(chunk, chunk.size).state
            if (result == PrintResult.Success) {
                parseBuffer.addAll(
                    parser.payload ?: error("Parse is not succeeded.")
                )
                receiveBuffer.removeRange(Range(0, chunk.size))
                chunk.clear()
            } else if (result == PrintResult.Failure) {
                receiveBuffer.removeRange(Range(0, chunk.size))
                chunk.clear()
            }
        }
    }

    /**
     * A negative start time counts as no time elapsed.
     */
    private fun elapsedSince(startTime: Long): Long =
        if (startTime < 0L) 0L else System.currentTimeMillis() - startTime

    private companion object {
        const val BUFFER_SIZE = 1024
    }
}
