package a.a.a.status

import android.util.Range

import com.starmicronics.stario10.StarPrinterStatus

import app.connection.Connection

/**
 * Byte-level IO contract for a printer channel, including printer status reads.
 */
public interface ByteChannel {
    /**
     * The Connection this printer port runs on.
     */
    val rawPort: Connection

    /**
     * hasData goes through here, so it reports only whether the channel is open, not whether input
     * is waiting.
     */
    fun isOpen(): Boolean

    /**
     * Lets a (re)opened port start clean: pending input is dropped.
     */
    fun open()

    fun close()

    fun initialize(timeout: Int)

    fun writeBytes(data: List<Byte>, timeout: Int)

    fun readBytesWithTimeout(size: Int, timeout: Int): List<Byte>

    /**
     * Consumes what it returns.
     */
    fun readAvailableBytes(size: Int): List<Byte>

    /**
     * Returns without consuming.
     */
    fun readBytes(size: Int): List<Byte>

    fun readBytesInRange(range: Range<Int>): List<Byte>

    fun getStatus(timeout: Int): StarPrinterStatus

    fun getStatusDetailed(timeout: Int): StarPrinterStatus

    // The same operations under the names the printer, the print sequences, the session manager
    // and PortReader call them by.
    fun underlyingPort(): Connection = rawPort

    fun hasData(): Boolean = isOpen()

    /**
     * Drains the Connection directly (its flush is drain), bypassing this channel's own read
     * methods.
     */
    fun flush() = rawPort.flush()

    fun write(data: List<Byte>, timeout: Int) = writeBytes(data, timeout)

    fun read(size: Int): List<Byte> = readAvailableBytes(size)

    /**
     * read(size) and peekBytes both go to readAvailableBytes; only this overload passes a timeout
     * on.
     */
    fun read(size: Int, timeout: Int): List<Byte> = readBytesWithTimeout(size, timeout)

    fun read(range: Range<Int>): List<Byte> = readBytesInRange(range)

    fun peekBytes(size: Int): List<Byte> = readAvailableBytes(size)

    fun readStatus(timeout: Int): StarPrinterStatus = getStatus(timeout)

    fun pollStatus(timeout: Int): StarPrinterStatus = getStatusDetailed(timeout)

    /**
     * Ends EtbPrintWaiter's begin sequence with the port's own set-up (GS a 0 on the EscPos ports).
     */
    fun finish(timeout: Int) = initialize(timeout)
}
