package app.connection

import android.util.Range

import com.starmicronics.stario10.InterfaceType

/**
 * Contract for a printer connection over a given interface type.
 */
public interface Connection {
    val identifier: String

    val interfaceType: InterfaceType

    val portNames: List<String>

    /**
     * connect calls this, so connect only compares the type and settings and opens nothing.
     */
    fun matches(interfaceType: InterfaceType, hostIdentifier: String?): Boolean

    fun isOpen(): Boolean

    fun open(timeoutMs: Int)

    fun close()

    fun drain()

    fun write(data: List<Byte>, timeout: Int)

    fun read(size: Int): List<Byte>

    fun read(size: Int, timeoutMilliseconds: Int): List<Byte>

    /**
     * android.util.Range includes both ends and cannot be built with lower above upper, so a span
     * always has start <= end.
     */
    fun read(range: Range<Int>): List<Byte>

    fun readAvailable(size: Int): List<Byte>

    // The same operations under the names the pool, the model detectors and the printer ports
    // call them by.
    fun connect(type: InterfaceType, settings: String): Boolean = matches(type, settings)

    fun isReady(): Boolean = isOpen()

    fun isOpened(): Boolean = isOpen()

    /**
     * Reports only whether the connection is open, not whether input is waiting.
     */
    fun hasData(): Boolean = isOpen()

    fun reset() = close()

    fun flush() = drain()

    /**
     * mode is passed on as open's timeout in milliseconds.
     */
    fun selectMode(mode: Int) = open(mode)

    fun readRange(size: Int, timeoutMs: Int): List<Byte> = read(size, timeoutMs)

    fun peekBytes(size: Int): List<Byte> = read(size)
}
