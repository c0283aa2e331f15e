/*
 * Scans a reply buffer for an eight-byte frame and, on a match, stores the frame's seventh byte in
 * etbCounter. It returns the frame's range so the caller can consume it. The request bytes it
 * sends come from CodepageCommands.
 */
package app.printer.model

import android.util.Range
import app.printer.command.CodepageCommands

class EtbParser : PrinterChannel {
    val commandBytes: List<Byte> = CodepageCommands.instance.bytes().toList()
    var etbCounter: Int? = null

    override val command: List<Byte>
        get() = commandBytes

    override fun execute(data: List<Byte>, size: Int): ParseResult {
        // Fewer than eight bytes cannot hold a frame, so this asks for more data instead of
        // failing.
        if (size < 8) {
            return ParseResult(PrintResult.Incomplete)
        }
        var offset = 0
        // The window slides one byte at a time, and the bound keeps offset + 7 inside the data;
        // for example, size 10 tries offsets 0, 1 and 2.
        while (offset <= size - 8) {
            if (
                data[offset] == 27.toByte()
                    && data[offset + 1] == 29.toByte()
                    && data[offset + 2] == 3.toByte()
                    && (data[offset + 3] == 0.toByte() || data[offset + 3] == 1.toByte())
                    && data[offset + 4] == 0.toByte()
                    && data[offset + 5] == 0.toByte()
                    && data[offset + 7] == 0.toByte()
            ) {
                // Masking with 255 reads the byte as unsigned, so 0xFF gives 255 rather than -1.
                etbCounter = data[offset + 6].toInt() and 255
                return ParseResult(PrintResult.Success, Range(offset, offset + 8))
            }
            offset++
        }
        return ParseResult(PrintResult.Incomplete)
    }
}
