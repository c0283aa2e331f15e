/*
 * Scans for a four-byte header followed by one status byte and records BIT_1 of that byte in
 * coverOpen. It never reports Failure, and a missing header stays Incomplete.
 */
package app.printer.model

import android.util.Range
import app.printer.command.StatusCommands
import app.printer.detect.toUnsignedInt as bitsOf
import device.util.StatusBits

class CoverStatusParser : PrinterChannel {

    var coverOpen: Boolean? = null
        private set

    override val command = StatusCommands.DrawerPatterns.bytes().toList()

    val pattern: List<Byte>
        get() = command

    override fun execute(data: List<Byte>, length: Int): ParseResult {
        // Four header bytes and one status byte make five.
        if (length < 5) return ParseResult(ParseState.Incomplete)

        for (index in 0..(length - 5)) {
            if (data[index] == 0x1B.toByte() &&
                data[index + 1] == 0x1E.toByte() &&
                data[index + 2] == 0x42.toByte() &&
                data[index + 3] == 0x31.toByte()) {

                val value = StatusBits(data[index + 4].bitsOf())
                value.isSet(StatusBits.BIT_0)
                coverOpen = value.isSet(StatusBits.BIT_1)
                // For a header at 3 the range is 3..8, covering the header and the status byte.
                return ParseResult(ParseState.Success, Range(index, index + 5))
            }
        }

        return ParseResult(ParseState.Incomplete)
    }
}
