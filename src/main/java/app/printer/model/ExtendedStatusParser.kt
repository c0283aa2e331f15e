/*
 * Decodes a printer's variable-length status reply, with an optional trailing payload, into a
 * StarPrinterStatus. execute moves a start index over the buffer and hands each position to
 * parseAt. parseAt checks the header byte, derives the status length from its bits, and reports
 * Incomplete when the buffer is still too short. On success it stores the decoded status and
 * payload in the public fields. Subclasses decide through isStrict whether only the first byte may
 * start a reply, and command returns whatever setCommand last stored, which is empty until then.
 */
package app.printer.model

import android.util.Range
import app.printer.detect.toUnsignedInt
import com.starmicronics.stario10.StarPrinterStatus
import device.util.StatusBits
import java.math.BigInteger

abstract class ExtendedStatusParser(): PrinterChannel {
    private var prefix: List<Byte> = listOf()

    @JvmField
    var status: StarPrinterStatus? = null

    /**
     * Set by every successful parseAt: the extension's data bytes, or an empty list when there is
     * no extension or it is empty. It stays null until the first success.
     */
    var payload: List<Byte>? = null

    abstract fun isStrict(): Boolean

    override val command: List<Byte> get() {
        return prefix
    }

    open fun setCommand(command: List<Byte>) {
        prefix = command
    }

    /**
     * In strict mode the result at index 0 is returned whatever it is. Otherwise leading bytes are
     * skipped until a position yields Success or Incomplete, and a buffer where every position
     * fails reports Incomplete.
     */
    override fun execute(data: List<Byte>, maximumLength: Int): ParseResult {
        for (index in 0 until maximumLength) {
            val result = parseAt(data, maximumLength, index)
            if (isStrict() || result.state != PrintResult.Failure) {
                return result
            }
        }
        return ParseResult(PrintResult.Incomplete)
    }

    fun parseAt(data: List<Byte>, maximumLength: Int, index: Int): ParseResult {
        if (maximumLength <= index) {
            return ParseResult(PrintResult.Incomplete)
        }
        val headerBits0 = StatusBits(data[index].toUnsignedInt())
        // 先頭バイトのビット0が1、ビット4が0であることの確認
        if (!headerBits0.hasFlags(BIT_1) || headerBits0.hasFlags(BIT_16)) {
            return ParseResult(PrintResult.Failure)
        }
        // Packs header bits into a length, taking each BIT_n as the bit of value n, as the check
        // above does. Bit 5 moves to bit 3 and bits 3, 2 and 1 each drop one place, so a header of
        // 0x23 gives 8 | 1 = 9 bytes, and the range is 0 to 15.
        var length = (
                ((data[index].toUnsignedInt() and BIT_32) shr 2) or
                ((data[index].toUnsignedInt() and BIT_4) shr 1) or
                ((data[index].toUnsignedInt() and BIT_8) shr 1) or
                ((data[index].toUnsignedInt() and BIT_2) shr 1)
        )
        // A length of at least 2 keeps the second byte, which is read below for the extension flag
        // and the version, inside the status.
        if (length < 2) {
            return ParseResult(PrintResult.Failure)
        }
        // end is an absolute position in data, one past the last status byte.
        val end = length + index
        if (maximumLength < end) {
            return ParseResult(PrintResult.Incomplete)
        }
        // 拡張データ付きの場合は長さ2バイトの後にデータが続く
        var parsedPayload: List<Byte>? = null
        if (StatusBits(data[index + 1].toUnsignedInt()).hasFlags(BIT_128)) {
            val extra = end + 2
            if (maximumLength < extra) {
                return ParseResult(PrintResult.Incomplete)
            }
            // BigInteger reads the two bytes as a signed big-endian number, so a count with its
            // top bit set is negative and fails. The bytes 0x01 0x00 give 256.
            val payloadLength = BigInteger(data.toByteArray().copyOfRange(end, extra)).toInt()
            if (payloadLength < 0) {
                return ParseResult(PrintResult.Failure)
            }
            // From here on, length is an absolute end position, not a count: with end 9 and a
            // count of 5, length is 11 + 5 = 16.
            length = extra + payloadLength
            if (payloadLength != 0) {
                if (maximumLength < length) {
                    return ParseResult(PrintResult.Incomplete)
                }
                var payloadIndex = -1
                // Searches for the two-byte marker, stopping one byte before length so that the
                // marker's second byte still fits. payloadIndex points at that second byte, and
                // the two bytes after it hold the data size.
                for (itr in (end + 3) until (length - 1)) {
                    if (data[itr] == 0x3A.toByte() && data[itr + 1] == 0x42.toByte()) {
                        payloadIndex = itr + 1
                        break
                    }
                }
                if (payloadIndex == -1 || length < (payloadIndex + 3)) {
                    return ParseResult(PrintResult.Failure)
                }
                // The data size is read with the same signed big-endian reading as the count, and
                // the data must end no later than length, otherwise the reply fails.
                val dataLength = BigInteger(data.toByteArray().copyOfRange(payloadIndex + 1, payloadIndex + 3)).toInt()
                if (dataLength < 0 || length < (payloadIndex + 3 + dataLength)) {
                    return ParseResult(PrintResult.Failure)
                }
                parsedPayload = data.slice((payloadIndex + 3) until (payloadIndex + 3 + dataLength))
            }
        }

        // Status fields come only from data[index, end), without the extension. Each group below
        // is set only when the status is long enough to hold that byte; the other fields keep the
        // values of a fresh StarPrinterStatus.
        val array = data.toByteArray().copyOfRange(index, end)
        val status = array.toList()

        val parsedStatus = StarPrinterStatus()
        // The version uses the same bit packing as the length, taken from the second byte.
        parsedStatus.detail.version = (
                ((array.get(1).toUnsignedInt() and BIT_32) shr 2) or
                ((array.get(1).toUnsignedInt() and BIT_8) shr 1) or
                ((array.get(1).toUnsignedInt() and BIT_4) shr 1) or
                ((array.get(1).toUnsignedInt() and BIT_2) shr 1)
        )
        if (3 <= array.size) {
            parsedStatus.coverOpen = StatusBits(status[2].toUnsignedInt()).hasFlags(BIT_32)
            parsedStatus.hasError = StatusBits(status[2].toUnsignedInt()).hasFlags(BIT_8)
            parsedStatus.drawerOpenCloseSignal = StatusBits(status[2].toUnsignedInt()).hasFlags(BIT_4)
        }
        if (4 <= array.size) {
            parsedStatus.detail.printHeadOverTemperature = StatusBits(status[3].toUnsignedInt()).hasFlags(BIT_64)
            parsedStatus.detail.unrecoverableError = StatusBits(status[3].toUnsignedInt()).hasFlags(BIT_32)
            parsedStatus.detail.cutterError = StatusBits(status[3].toUnsignedInt()).hasFlags(BIT_8)
            parsedStatus.detail.printHeadThermistorError = StatusBits(status[3].toUnsignedInt()).hasFlags(BIT_4)
        }
        if (5 <= array.size) {
            parsedStatus.detail.receiveBufferOverflow = StatusBits(status[4].toUnsignedInt()).hasFlags(BIT_64)
            parsedStatus.detail.paperSeparatorError = StatusBits(status[4].toUnsignedInt()).hasFlags(BIT_8)
            parsedStatus.detail.paperJamError = StatusBits(status[4].toUnsignedInt()).hasFlags(BIT_4)
        }
        if (6 <= array.size) {
            parsedStatus.paperEmpty = StatusBits(status[5].toUnsignedInt()).hasFlags(BIT_8)
            // Either of the two bits counts as near empty.
            parsedStatus.paperNearEmpty = StatusBits(status[5].toUnsignedInt()).hasFlags(BIT_4) || StatusBits(status[5].toUnsignedInt()).hasFlags(BIT_2)
        }
        if (7 <= array.size) {
            parsedStatus.detail.paperPresent = StatusBits(status[6].toUnsignedInt()).hasFlags(BIT_2)
        }
        if (8 <= array.size) {
            // Packs five bits into a counter from 0 to 31: bits 6 and 5 drop two places, and bits
            // 3, 2 and 1 drop one place.
            parsedStatus.detail.etbCounter = (
                    ((array.get(7).toUnsignedInt() and BIT_64) shr 2) or
                    ((array.get(7).toUnsignedInt() and BIT_32) shr 2) or
                    ((array.get(7).toUnsignedInt() and BIT_8) shr 1) or
                    ((array.get(7).toUnsignedInt() and BIT_4) shr 1) or
                    ((array.get(7).toUnsignedInt() and BIT_2) shr 1)
            )
        }
        if (10 <= array.size) {
            parsedStatus.detail.boardOverTemperature = StatusBits(status[9].toUnsignedInt()).hasFlags(BIT_64)
            parsedStatus.detail.drawerOpenError = StatusBits(status[9].toUnsignedInt()).hasFlags(BIT_32)
            parsedStatus.detail.flashAccessError = StatusBits(status[9].toUnsignedInt()).hasFlags(BIT_8)
            parsedStatus.detail.eepromAccessError = StatusBits(status[9].toUnsignedInt()).hasFlags(BIT_4)
            parsedStatus.detail.sramAccessError = StatusBits(status[9].toUnsignedInt()).hasFlags(BIT_2)
        }
        if (11 <= array.size) {
            parsedStatus.detail.boardThermistorError = StatusBits(status[10].toUnsignedInt()).hasFlags(BIT_64)
            parsedStatus.detail.sensorAdjustmentError = StatusBits(status[10].toUnsignedInt()).hasFlags(BIT_32)
            parsedStatus.detail.printUnitOpen = StatusBits(status[10].toUnsignedInt()).hasFlags(BIT_8)
        }
        if (12 <= array.size) {
            parsedStatus.detail.connectedInterface = (
                ((array.get(11).toUnsignedInt() and BIT_8) shr 1) or
                ((array.get(11).toUnsignedInt() and BIT_4) shr 1) or
                ((array.get(11).toUnsignedInt() and BIT_2) shr 1)
            )
        }

        // The status is stored only on success, so a failed or incomplete call keeps the status of
        // the last successful one.
        this.status = parsedStatus

        payload = parsedPayload ?: listOf()

        // The range starts at 0, so bytes skipped before index count as consumed. Its upper bound
        // is end, or the payload's end when an extension is present, which is end + 2 for an empty
        // one.
        return ParseResult(PrintResult.Success, Range(0, maxOf(length, end)))
    }

    /**
     * Throws IllegalStateException while status is still null, that is, until some parse has
     * succeeded.
     */
    fun getStatus(): StarPrinterStatus {
        return status ?: throw IllegalStateException("Parse is not succeeded.")
    }
}
