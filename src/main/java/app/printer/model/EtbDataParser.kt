/*
 * Finds a four-byte header, reads the two-byte size after it, and copies that many following bytes
 * into payload. The reply stays Incomplete until all of those bytes have arrived.
 */
package app.printer.model

import android.util.Range
import app.printer.command.StatusCommands
import java.math.BigInteger

class EtbDataParser : PrinterChannel {

    var payload: List<Byte>? = null
        private set

    override val command = StatusCommands.DrawerPatterns.payloadBytes().toList()

    val pattern: List<Byte>
        get() = command

    override fun execute(data: List<Byte>, length: Int): ParseResult {
        if (length < 6) return ParseResult(ParseState.Incomplete)

        for (index in 0..(length - 6)) {
            if (data[index] == 0x1B.toByte() &&
                data[index + 1] == 0x1D.toByte() &&
                data[index + 2] == 0x42.toByte() &&
                data[index + 3] == 0x32.toByte()) {

                // The payload size is sent as two little-endian bytes.
                val size = BigInteger(data.toByteArray().copyOfRange(index + 4, index + 6).reversedArray()).toInt()
                // Size bytes 0x05 0x00 with the header at index 0 give a size of 5 and an endIndex
                // of 11.
                val endIndex = index + 6 + size
                // Returns at once instead of trying later headers, so a partial reply waits for
                // more data.
                if (length < endIndex) return ParseResult(ParseState.Incomplete)

                payload = data.toByteArray().copyOfRange(index + 6, endIndex).toList()
                return ParseResult(ParseState.Success, Range(index, endIndex))
            }
        }

        return ParseResult(ParseState.Incomplete)
    }
}
