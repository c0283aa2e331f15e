package a.a.a.status

import android.util.Range
import app.connection.Connection
import com.starmicronics.stario10.StarPrinterStatus

/**
 * Base of the Star-emulation printer ports (Buffered, Direct, Polling, Port and SilentStatusReader):
 * [PrinterBase] under the member names they override, port for rawPort, sendRequest for initialize
 * and readBytes(range) for readBytesInRange.
 */
abstract class StatusReader(rawPort: Connection) : PrinterBase(rawPort) {
    /**
     * Open, so a reader may read through another connection; by default it is rawPort.
     */
    open val port: Connection
        get() = rawPort

    abstract fun sendRequest(timeout: Int)

    override fun initialize(timeout: Int) = sendRequest(timeout)

    /**
     * A reader with no cheaper query does a full fetch.
     */
    override fun fetchStatusLight(timeout: Int): StarPrinterStatus = fetchStatus(timeout)

    /**
     * super is PrinterBase's readBytesInRange, so this default does not loop back through the
     * override below. Subclasses override this one.
     */
    open fun readBytes(range: Range<Int>): List<Byte> = super.readBytesInRange(range)

    override fun readBytesInRange(range: Range<Int>): List<Byte> = readBytes(range)
}
