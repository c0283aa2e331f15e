/*
 * Decodes a run of status reply bytes into a StarPrinterStatus that is kept across calls in
 * printerStatus. The request is the CutCommands bytes followed by one SpeedCommands request per id
 * in statusIds. execute expects one reply byte per id, in the same order, starting at index 0.
 * Each byte must pass StatusByteChecker, and its bits are mapped to fields according to the id it
 * answers.
 */
package app.printer.model

import android.util.Range
import app.printer.command.CutCommands
import app.printer.command.SpeedCommands
import app.printer.detect.toUnsignedInt
import device.util.StatusBits
import com.starmicronics.stario10.StarPrinterStatus

class ResponseDispatcher : PrinterChannel {
    override val command: List<Byte>
        get() = buildList {
            // The list is rebuilt on every read of command.
            addAll(CutCommands.instance.bytes().toList())
            statusIds.forEach { addAll(SpeedCommands.instance.bytes(it).toList()) }
        }

    override fun execute(data: List<Byte>, size: Int): ParseResult {
        if (size == 0) return ParseResult(PrintResult.Incomplete)
        for ((index, statusId) in statusIds.withIndex()) {
            // A short buffer returns Incomplete only after its earlier bytes have been written
            // into printerStatus; for example, size 2 updates ids 1 and 2 and then returns.
            if (size - 1 < index) return ParseResult(PrintResult.Incomplete)
            // A byte that fails the check returns Failure at once, keeping any updates already
            // made in this call.
            if (!ResponseDispatcher.checker.isStatusByte(data[index])) return ParseResult(PrintResult.Failure)
            // Reusing the stored status means fields a byte does not cover keep their values from
            // earlier replies.
            val status = printerStatus ?: StarPrinterStatus()
            val byte = data[index]
            when (statusId) {
                1.toByte() -> {
                    status.drawerOpenCloseSignal = StatusBits(byte.toUnsignedInt()).hasFlags(StatusBits.BIT_4)
                    status.hasError = StatusBits(byte.toUnsignedInt()).hasFlags(StatusBits.BIT_8)
                }
                2.toByte() -> {
                    status.coverOpen = StatusBits(byte.toUnsignedInt()).hasFlags(StatusBits.BIT_4)
                    status.detail.unrecoverableError = StatusBits(byte.toUnsignedInt()).hasFlags(StatusBits.BIT_64)
                }
                3.toByte() -> {
                    status.detail.paperSeparatorError = StatusBits(byte.toUnsignedInt()).hasFlags(StatusBits.BIT_4)
                    status.detail.cutterError = StatusBits(byte.toUnsignedInt()).hasFlags(StatusBits.BIT_8)
                    // Id 3 is handled after id 2 and overwrites unrecoverableError, so the final
                    // value comes from BIT_32 of the third byte.
                    status.detail.unrecoverableError = StatusBits(byte.toUnsignedInt()).hasFlags(StatusBits.BIT_32)
                }
                4.toByte() -> {
                    status.paperNearEmpty = StatusBits(byte.toUnsignedInt()).hasFlags(StatusBits.BIT_8)
                    status.paperEmpty = StatusBits(byte.toUnsignedInt()).hasFlags(StatusBits.BIT_64)
                }
            }
            printerStatus = status
        }
        // On success the consumed range is always indexes 0 up to statusIds.size, which is 0 to 4
        // here.
        return ParseResult(PrintResult.Success, Range(0, statusIds.size))
    }

    var printerStatus: StarPrinterStatus? = null

    companion object {
        val statusIds = listOf(1, 2, 3, 4).map { it.toByte() }
        val checker = StatusByteChecker()
    }

    class StatusByteChecker {
        fun accepts(byte: Byte): Boolean = isStatusByte(byte)

        /**
         * A byte is accepted when BIT_1 and BIT_128 are clear and BIT_16 is set, tested on its
         * unsigned value.
         */
        fun isStatusByte(byte: Byte): Boolean {
            val unsigned = StatusBits(byte.toUnsignedInt())
            return !unsigned.hasFlags(StatusBits.BIT_1)
                && unsigned.hasFlags(StatusBits.BIT_16)
                && !unsigned.hasFlags(StatusBits.BIT_128)
        }
    }
}
