/*
 * Reads the first byte of a status reply into a new StarPrinterStatus and consumes exactly that
 * one byte. BIT_4 and BIT_5 must both be set, or the byte is rejected as Failure.
 */
package app.printer.model

import android.util.Range
import app.printer.command.DensityCommands
import app.printer.detect.toUnsignedInt as bitsOf
import com.starmicronics.stario10.StarPrinterStatus
import device.util.StatusBits

class BasicStatusParser : PrinterChannel {

    var status: StarPrinterStatus? = null

    override val command = DensityCommands.BasicPatterns.bytes().toList()

    override fun execute(data: List<Byte>, length: Int): ParseResult {
        if (length == 0) return ParseResult(ParseState.Incomplete)

        val value = data[0].bitsOf()
        val byteValue = StatusBits(value)
        if (!byteValue.isSet(StatusBits.BIT_4) ||
            !byteValue.isSet(StatusBits.BIT_5)) {
            return ParseResult(ParseState.Failure)
        }

        val newValue = data[0].bitsOf()
        val newByteValue = StatusBits(newValue)
        // hasError is set when paper empty or cover open is set. status is replaced on each
        // success and left as it was on Failure.
        status = StarPrinterStatus().apply {
            val isPaperEmpty = newByteValue.isSet(StatusBits.BIT_0)
            val isCoverError = newByteValue.isSet(StatusBits.BIT_1)
            paperEmpty = isPaperEmpty
            coverOpen = isCoverError
            hasError = isPaperEmpty || isCoverError
        }
        return ParseResult(ParseState.Success, Range(0, 1))
    }
}
