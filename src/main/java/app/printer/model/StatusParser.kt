package app.printer.model

import android.util.Range
import app.printer.detect.removeRange
import com.starmicronics.stario10.StarPrinterStatus

/**
 * Removes ETB responses from the buffer first, then scans the rest for a dispatcher response.
 */
class StatusParser : PrinterChannel {

    private val dispatcher = ResponseDispatcher()
    private val etbParser = EtbParser()

    override val command = dispatcher.command

    /**
     * Returns Incomplete rather than Failure when no offset yields a dispatcher match, so the
     * caller waits for more bytes.
     */
    override fun execute(data: List<Byte>, length: Int): ParseResult {
        var result = ParseResult(ParseState.Incomplete)
        var newData = data.toMutableList()
        // Where each byte left in newData stands in data.
        val positions = data.indices.toMutableList()
        var newLength = length
        var etbResult: ParseResult
        // Strip ETB responses before handing the remaining bytes to the dispatcher.
        while (true) {
            // Each pass reads what is left after the responses already removed.
            etbResult = etbParser.execute(newData, newLength)
            if (etbResult.state != ParseState.Success) {
                break
            }

            newData.removeRange(etbResult.range.lower, etbResult.range.upper)
            positions.removeRange(etbResult.range.lower, etbResult.range.upper)
            // Range is exclusive at the top, so upper minus lower is the number of bytes removed.
            newLength -= etbResult.range.upper - etbResult.range.lower
        }

        if (etbResult.state != ParseState.Success && newLength > 0) {
            // Tries each start offset in turn, so leading bytes that the dispatcher rejects are
            // skipped.
            for (index in 0 until newLength) {

                result = dispatcher.execute(newData.toByteArray().copyOfRange(index, newData.size).toList(), newLength - index)
                if (result.state == ParseState.Success) {
                    // The match's range is given in data, the caller's buffer.
                    result = ParseResult(ParseState.Success, Range(positions[index + result.range.lower], positions[index + result.range.upper - 1] + 1))
                }
                if (result.state != ParseState.Failure) {
                    break
                }
            }

            if (result.state == ParseState.Failure) {
                return ParseResult(ParseState.Incomplete)
            }
        }

        return result
    }

    /**
     * Throws if the dispatcher has produced no status; a missing ETB counter only leaves the
     * counter unset.
     */
    fun requireStatus(): StarPrinterStatus {
        val status = dispatcher.printerStatus ?: throw IllegalStateException("Parse is not succeeded.")

        try {
            val detail = status.detail
            detail.etbCounter = etbParser.etbCounter ?: throw IllegalStateException("Parse is not succeeded.")
        }
        catch (e: Exception) {
            // The status is returned without an ETB counter.
        }

        return status
    }
}
