/*
 * Finds and decodes a four-byte fixed-format printer status within a byte buffer. execute scans
 * forward for the first byte with matching header bits whose three following bytes also pass a bit
 * check. It decodes those four bytes into a StarPrinterStatus, stores it in status, and returns
 * where they lie. command always returns the single default byte.
 */
package app.printer.model

import android.util.Range
import app.printer.detect.toUnsignedInt
import com.starmicronics.stario10.StarPrinterStatus
import device.util.StatusBits

abstract class FixedStatusParser(): PrinterChannel {
    private var prefix: List<Byte> = listOf(0x33)

    @JvmField
    var status: StarPrinterStatus? = null

    override val command: List<Byte> get() {
        return prefix
    }

    override fun execute(data: List<Byte>, maximumLength: Int): ParseResult {
        scan@ for (index in 0 until maximumLength) {
            if (maximumLength <= index) {
                return ParseResult(PrintResult.Incomplete)
            }
            val status1 = data[index]
            // A header byte needs BIT_16 set and BIT_1, BIT_2 and BIT_128 clear; any other byte is
            // skipped.
            if (
                !StatusBits(status1.toUnsignedInt()).hasFlags(BIT_1) &&
                !StatusBits(status1.toUnsignedInt()).hasFlags(BIT_2) &&
                StatusBits(status1.toUnsignedInt()).hasFlags(BIT_16) &&
                !StatusBits(status1.toUnsignedInt()).hasFlags(BIT_128)
            ) {
                // The header and all three following bytes must already be in the buffer;
                // otherwise the result is Incomplete so the caller waits for more data.
                if (maximumLength < (index + 4)) {
                    return ParseResult(PrintResult.Incomplete)
                }

                var result: Boolean
                // Each following byte must have BIT_16 and BIT_128 clear. One failure abandons
                // this header and resumes the scan at the next index.
                for (new_index in 1..3) {
                    val status_rest = data[index + new_index]
                    result = (
                            !StatusBits(status_rest.toUnsignedInt()).hasFlags(BIT_16) &&
                            !StatusBits(status_rest.toUnsignedInt()).hasFlags(BIT_128)
                    )
                    if (!result) {
                        continue@scan
                    }
                }

                val statusStream = data.subList(index, (index + 4))
                val statusStreamArray = statusStream.toByteArray()
                val status = StarPrinterStatus()
                status.drawerOpenCloseSignal = StatusBits(statusStreamArray[0].toUnsignedInt()).hasFlags(BIT_4)
                status.hasError = StatusBits(statusStreamArray[0].toUnsignedInt()).hasFlags(BIT_8)
                status.coverOpen = StatusBits(statusStreamArray[0].toUnsignedInt()).hasFlags(BIT_32)
                status.detail.paperSeparatorError = StatusBits(statusStreamArray[1].toUnsignedInt()).hasFlags(BIT_4)
                status.detail.cutterError = StatusBits(statusStreamArray[1].toUnsignedInt()).hasFlags(BIT_8)
                status.detail.unrecoverableError = StatusBits(statusStreamArray[1].toUnsignedInt()).hasFlags(BIT_32)
                // Each paper flag needs both of its bits set. Byte 3 is only checked by the loop
                // above and is never decoded.
                status.paperNearEmpty = StatusBits(statusStreamArray[2].toUnsignedInt()).hasFlags(BIT_1) && StatusBits(statusStreamArray[2].toUnsignedInt()).hasFlags(BIT_2)
                status.paperEmpty = StatusBits(statusStreamArray[2].toUnsignedInt()).hasFlags(BIT_4) && StatusBits(statusStreamArray[2].toUnsignedInt()).hasFlags(BIT_8)

                this.status = status

                // The range starts at the header index, so bytes skipped before it lie outside the
                // range.
                return ParseResult(PrintResult.Success, Range(index, (index + 4)))
            }
        }
        return ParseResult(PrintResult.Incomplete)
    }
}
