/*
 * Scans a reply buffer for a five-byte frame beginning 27, 30, 66, 65. It stores one bit of the
 * frame's fifth byte in modeFlag and returns the frame's range so the caller can consume it.
 */
package app.printer.model

import android.util.Range
import app.printer.command.ModeCommands
import app.printer.detect.toUnsignedInt
import device.util.StatusBits

class PrinterModeParser : PrinterChannel {
    var modeFlag: Boolean? = null

    override val command: List<Byte> = ModeCommands.instance.bytes().toList()

    val commandBytes: List<Byte>
        get() = command

    override fun execute(data: List<Byte>, size: Int): ParseResult {
        // Fewer than five bytes cannot hold a frame, so this reports Incomplete.
        if (size < 5) {
            return ParseResult(PrintResult.Incomplete)
        }
        var offset = 0
        // The window slides one byte at a time, and the bound keeps offset + 4 inside the data.
        while (offset <= size - 5) {
            if (data[offset] == 27.toByte()
                && data[offset + 1] == 30.toByte()
                && data[offset + 2] == 66.toByte()
                && data[offset + 3] == 65.toByte()
            ) {
                StatusBits(data[offset + 4].toUnsignedInt()).hasFlags(StatusBits.BIT_1)
                // modeFlag is true when the unsigned fifth byte has BIT_2 set.
                modeFlag = StatusBits(data[offset + 4].toUnsignedInt()).hasFlags(StatusBits.BIT_2)
                return ParseResult(PrintResult.Success, Range(offset, offset + 5))
            }
            offset++
        }
        return ParseResult(PrintResult.Incomplete)
    }
}
