/*
 * Reads the first byte of a reply into a new StarPrinterStatus, mapping the paper, jam, separator
 * and drawer bits, and consumes exactly that one byte. The byte is rejected as Failure when BIT_0
 * is set or BIT_4 is clear.
 */
package app.printer.model

import android.util.Range
import app.printer.command.PaperCommands
import app.printer.detect.toUnsignedInt as bitsOf
import com.starmicronics.stario10.StarPrinterStatus
import device.util.StatusBits

class DetailStatusParser : PrinterChannel {

    /**
     * Replaced on each success and kept as it was on Failure.
     */
    var status: StarPrinterStatus? = null

    override val command = PaperCommands.DetailPatterns.bytes().toList()

    override fun execute(data: List<Byte>, length: Int): ParseResult {
        if (length == 0) return ParseResult(ParseState.Incomplete)

        val value = data[0].bitsOf()
        val byteValue = StatusBits(value)
        if (byteValue.isSet(StatusBits.BIT_0) ||
            !byteValue.isSet(StatusBits.BIT_4)) {
            return ParseResult(ParseState.Failure)
        }

        val newValue = data[0].bitsOf()
        val newByteValue = StatusBits(newValue)
        status = StarPrinterStatus().apply {
            val isPulleyError = newByteValue.isSet(StatusBits.BIT_1)
            // Either BIT_2 or BIT_5 marks the paper as near empty.
            val isPaperNearEmpty = newByteValue.isSet(StatusBits.BIT_2) || newByteValue.isSet(StatusBits.BIT_5)
            val isPaperEmpty = newByteValue.isSet(StatusBits.BIT_3)
            val isPaperJamError = newByteValue.isSet(StatusBits.BIT_6)
            val isDrawerSignal = newByteValue.isSet(StatusBits.BIT_7)
            detail.paperSeparatorError = isPulleyError
            paperNearEmpty = isPaperNearEmpty
            paperEmpty = isPaperEmpty
            detail.paperJamError = isPaperJamError
            drawerOpenCloseSignal = isDrawerSignal
            // Near-empty paper and the drawer signal are reported but do not set hasError.
            hasError = isPulleyError || isPaperEmpty || isPaperJamError
        }
        return ParseResult(ParseState.Success, Range(0, 1))
    }
}
