/*
 * Finds a reply framed by a fixed seven-byte header and ending in 0x0A 0x00, and decodes the text
 * between them as ASCII. It splits that text on commas and stores each field that starts with a
 * key of addressPrefixes under that key's AddressType. Bluetooth and MAC fields must look like six
 * hex pairs. execute must succeed before getAddress is called, because getAddress throws while
 * addresses is still null.
 */
package app.printer.model

import android.util.Range
import app.printer.command.ModelCommands
import device.util.TextUtils as MacFormatter

class AddressParser : PrinterChannel {

    /**
     * Null until the first successful execute, and each success replaces the whole map. A value is
     * null when its address field failed the hex check.
     */
    var addresses: Map<AddressType, String?>? = null
        private set

    override val command = ModelCommands.SerialPatterns.bytes().toList()

    override fun execute(data: List<Byte>, length: Int): ParseResult {
        // The seven header bytes plus the 0x0A 0x00 terminator make nine, the fewest bytes a full
        // reply can have.
        if (length < 9) return ParseResult(ParseState.Incomplete)

        var value: String? = null
        var startIndex = 0
        var endIndex = 0
        // If a header has no terminator after it, value stays null and the scan goes on to later
        // positions.
        for (index in 0..(length - 9)) {
            if (data[index] == 0x1B.toByte() &&
                data[index + 1] == 0x1D.toByte() &&
                data[index + 2] == ')'.code.toByte() &&
                data[index + 3] == 'I'.code.toByte() &&
                data[index + 4] == 0x01.toByte() &&
                data[index + 5] == 0x00.toByte() &&
                data[index + 6] == '1'.code.toByte()) {

                // The text starts after the '1' byte; the header is part of the range.
                startIndex = index + 7
                for (secondIndex in startIndex until length) {
                    if (data[secondIndex - 1] == 0x0A.toByte() &&
                        data[secondIndex] == 0x00.toByte()) {

                        value = String(data.toByteArray().copyOfRange(startIndex, secondIndex - 1), Charsets.US_ASCII)
                        endIndex = secondIndex
                        break
                    }
                }
            }

            if (value != null) break
        }

        if (value == null) return ParseResult(ParseState.Incomplete)

        val allAddresses = LinkedHashMap<AddressType, String?>()
        // Fields with no known prefix are dropped, and a repeated prefix keeps the last value.
        for (item in value.split(',')) {
            for (address in addressPrefixes) {
                if (item.startsWith(address.key)) {
                    var pairedValue: String? = item.substring(address.key.length)
                    when (address.value) {
                        AddressType.BluetoothAddress,
                        AddressType.MacAddress -> {
                            val pattern = Regex("^([0-9A-Fa-f]{2}[:-]?){5}[0-9A-Fa-f]{2}$")
                            // Twelve hex digits pass, with an optional ':' or '-' after each of
                            // the first five pairs. Anything else is stored as null, so the key is
                            // present but empty.
                            pairedValue = if (pairedValue != null && pairedValue.matches(pattern)) {
                                MacFormatter.format(pairedValue)
                            } else {
                                null
                            }
                        }
                        else -> {}
                    }

                    allAddresses.set(address.value, pairedValue)
                    break
                }
            }
        }

        addresses = allAddresses
        // The range starts at the header and ends after the 0x00 byte; for a header at 0 with
        // 0x0A at 20, the range is 0..22.
        return ParseResult(ParseState.Success, Range(startIndex - 7, endIndex + 1))
    }

    fun getAddress(type: AddressType): String? {
        val addresses = addresses ?: throw IllegalStateException("Parse is not succeeded.")

        // A type that was never reported and a field that failed the check both return null.
        if (!addresses.containsKey(type)) return null
        return addresses[type]
    }

    companion object {

        private val addressPrefixes = mapOf(
            "BtAdS=" to AddressType.BluetoothAddress,
            "LaNmA=" to AddressType.MacAddress,
            "UsSrN=" to AddressType.UsbSerialNumber,
        )
    }
}
