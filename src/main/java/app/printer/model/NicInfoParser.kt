/*
 * Turns a broadcast reply into a StarNicInformation stored in nicInformation. execute waits for at
 * least 302 bytes, the STR_BCAST marker and an RS version string, then reads the packet length
 * from the header and slices the packet starting at the marker. Four block readers each take a
 * block offset from a fixed header slot (bytes 26, 28, 30 and 32). Each reads the block's 2-byte
 * length and fills fixed-width fields in order, stopping once the bytes consumed reach that
 * length. Any exception while filling fails the parse and leaves nicInformation as it was.
 */
package app.printer.model

import android.util.Range
import app.printer.command.HandshakeFrames
import app.printer.detect.trim as removeNulls
import device.util.TextUtils
import com.starmicronics.stario10.printerinformation.StarNicInformation
import java.math.BigInteger

class NicInfoParser : PrinterChannel {
    override val command: List<Byte>
        get() = HandshakeFrames.builder.build("1.0.0").toList()

    override fun execute(data: List<Byte>, size: Int): ParseResult {
        if (size < 302) return ParseResult(PrintResult.Incomplete)

        // US-ASCII decoding yields one char per byte, so string indexes from indexOf line up with
        // byte offsets in data.
        val str = String(data.toByteArray(), Charsets.US_ASCII)
        val handshakeIdx = str.indexOf("STR_BCAST")
        if (handshakeIdx == -1) return ParseResult(PrintResult.Incomplete)

        // The version is searched across the whole buffer, not only the packet; for example,
        // "RS1.2.3" matches and substring(2) later keeps "1.2.3".
        val versionMatch = Regex("RS[0-9]+(\\.[0-9]+)+").find(str) ?: return ParseResult(PrintResult.Incomplete)
        val version = versionMatch.value

        // The packet length is stored 24 bytes after the "STR_BCAST" marker
        val packetSize = BigInteger(data.toByteArray().copyOfRange(handshakeIdx + 24, handshakeIdx + 26)).toInt()
        // The two length bytes are read as a signed big-endian value, so 0x01 0x2E gives 302. The
        // length counts from the marker, so packetEnd is an absolute index into data.
        val packetEnd = handshakeIdx + packetSize
        if (size < packetEnd) return ParseResult(PrintResult.Incomplete)

        // Slicing from the marker makes every header slot and block offset below relative to the
        // marker rather than to data.
        val bytes = data.toByteArray().copyOfRange(handshakeIdx, packetEnd).toList()

        // Out-of-range copies or indexes, raised when a block length disagrees with the bytes
        // present, end as Failure rather than Incomplete.
        return try {
            nicInformation = StarNicInformation().apply {
                responseVersion = version.substring(2)
                // Each reader finds its own block through the header and sets different fields, so
                // none depends on another having run.
                parseIdentity(this, bytes)
                parseSettings(this, bytes)
                parseDeviceInfo(this, bytes)
                parseHostInfo(this, bytes)
            }
            ParseResult(PrintResult.Success, Range(handshakeIdx, packetEnd))
        } catch (exception: Exception) {
            ParseResult(PrintResult.Failure)
        }
    }

    /**
     * After each field, offset - start (which includes the 2-byte length word) is compared with
     * the block length, so a short block stops early and leaves later fields untouched. For
     * example, a length of 18 covers only the length word and the name.
     */
    fun parseIdentity(info: StarNicInformation, bytes: List<Byte>) {
        // The header holds the block's offset; the block starts with its own 2-byte length
        val start = BigInteger(bytes.toByteArray().copyOfRange(26, 28)).toInt()
        var offset = start + 2
        val entrySize = BigInteger(bytes.toByteArray().copyOfRange(start, offset)).toInt()
        if (entrySize <= offset - start) return

        // Inside the copy, the also call moves offset to the field's end while copyOfRange still
        // uses the old start; the text then passes through removeNulls(0).
        info.name = String(bytes.toByteArray().copyOfRange(offset, (offset + 16).also { offset = it }), Charsets.UTF_8).removeNulls(0)
        if (entrySize <= offset - start) return

        info.firmwareVersionMain = String(bytes.toByteArray().copyOfRange(offset, (offset + 8).also { offset = it }), Charsets.UTF_8).removeNulls(0)
        if (entrySize <= offset - start) return

        info.firmwareVersionBoot = String(bytes.toByteArray().copyOfRange(offset, (offset + 8).also { offset = it }), Charsets.UTF_8).removeNulls(0)
        if (entrySize <= offset - start) return

        info.pldRevision = String(bytes.toByteArray().copyOfRange(offset, (offset + 8).also { offset = it }), Charsets.UTF_8).removeNulls(0)
        if (entrySize <= offset - start) return

        try {
            // Non-numeric text makes toInt throw, and the exception is swallowed, leaving
            // ipVersion unchanged; offset has already advanced inside the copy.
            info.ipVersion = (String(bytes.toByteArray().copyOfRange(offset, (offset + 2).also { offset = it }), Charsets.UTF_8).removeNulls(0)).toInt()
        } catch (e: NumberFormatException) { }
        if (entrySize <= offset - start) return

        // The six bytes become uppercase hex pairs, for example 0x0A 0x1B gives "0A1B", and the
        // joined string is then passed through TextUtils.ops.format.
        info.macAddress = bytes.toByteArray().copyOfRange(offset, offset + 6).joinToString("") { "%02X".format(it) }
        info.macAddress = TextUtils.ops.format(info.macAddress)
        // Ten bytes are skipped: the six read above plus four that are never read.
        offset += 10
        if (entrySize <= offset - start) return

        // offset.also { offset = it } just yields the current index, and each ++offset steps to
        // the next octet. Masking prints a byte such as 0xC0 as 192, and the following ++offset
        // moves past the fourth octet.
        info.ipAddress = "${bytes[offset.also { offset = it }].toInt() and 255}.${bytes[++offset].toInt() and 255}.${bytes[++offset].toInt() and 255}.${bytes[++offset].toInt() and 255}"
        ++offset
        if (entrySize <= offset - start) return

        info.ipAddressProtocol = String(bytes.toByteArray().copyOfRange(offset, (offset + 16).also { offset = it }), Charsets.UTF_8).removeNulls(0)
        if (entrySize <= offset - start) return

        info.subnetMask = "${bytes[offset.also { offset = it }].toInt() and 255}.${bytes[++offset].toInt() and 255}.${bytes[++offset].toInt() and 255}.${bytes[++offset].toInt() and 255}"
        ++offset
        if (entrySize <= offset - start) return

        info.gateway = "${bytes[offset.also { offset = it }].toInt() and 255}.${bytes[++offset].toInt() and 255}.${bytes[++offset].toInt() and 255}.${bytes[++offset].toInt() and 255}"
    }

    /**
     * Reads the settings block found through header bytes 28-29, using the same length-bounded
     * stepping as parseIdentity.
     */
    fun parseSettings(info: StarNicInformation, bytes: List<Byte>) {
        val start = BigInteger(bytes.toByteArray().copyOfRange(28, 30)).toInt()
        var offset = start + 2
        val end = BigInteger(bytes.toByteArray().copyOfRange(start, offset)).toInt()
        if (end <= offset - start) return

        try {
            // A value of 0 maps to true, 1 to false and any other number to null, while
            // non-numeric text leaves the field unchanged.
            info.configPrint = (String(bytes.toByteArray().copyOfRange(offset, (offset + 2).also { offset = it }), Charsets.UTF_8).removeNulls(0)).toInt().let {
                if (it == 0) true else if (it == 1) false else null
            }
        } catch (e: NumberFormatException) { }
        if (end <= offset - start) return

        info.configIPAddress = "${bytes[offset.also { offset = it }].toInt() and 255}.${bytes[++offset].toInt() and 255}.${bytes[++offset].toInt() and 255}.${bytes[++offset].toInt() and 255}"
        ++offset
        if (end <= offset - start) return

        info.configSubnetMask = "${bytes[offset.also { offset = it }].toInt() and 255}.${bytes[++offset].toInt() and 255}.${bytes[++offset].toInt() and 255}.${bytes[++offset].toInt() and 255}"
        ++offset
        if (end <= offset - start) return

        info.configGateway = "${bytes[offset.also { offset = it }].toInt() and 255}.${bytes[++offset].toInt() and 255}.${bytes[++offset].toInt() and 255}.${bytes[++offset].toInt() and 255}"
        ++offset
        if (end <= offset - start) return

        try {
            info.dhcp = (String(bytes.toByteArray().copyOfRange(offset, (offset + 2).also { offset = it }), Charsets.UTF_8).removeNulls(0)).toInt().let {
                if (it == 0) true else if (it == 1) false else null
            }
        } catch (e: NumberFormatException) { }
        if (end <= offset - start) return

        try {
            info.rarp = (String(bytes.toByteArray().copyOfRange(offset, (offset + 2).also { offset = it }), Charsets.UTF_8).removeNulls(0)).toInt().let {
                if (it == 0) true else if (it == 1) false else null
            }
        } catch (e: NumberFormatException) { }
        if (end <= offset - start) return

        try {
            // multiSession is the last field, so offset is not advanced.
            info.multiSession = (String(bytes.toByteArray().copyOfRange(offset, offset + 2), Charsets.UTF_8).removeNulls(0)).toInt().let {
                if (it == 0) true else if (it == 1) false else null
            }
        } catch (e: NumberFormatException) { }
    }

    /**
     * Reads the device block found through header bytes 30-31: four text fields of 32, 32, 64 and
     * 32 bytes. A block length of 130 (2 + 32 + 32 + 64) or less stops before deviceClass.
     */
    fun parseDeviceInfo(info: StarNicInformation, bytes: List<Byte>) {
        val start = BigInteger(bytes.toByteArray().copyOfRange(30, 32)).toInt()
        var offset = start + 2
        val end = BigInteger(bytes.toByteArray().copyOfRange(start, offset)).toInt()
        if (end <= offset - start) return

        info.deviceManufacture = String(bytes.toByteArray().copyOfRange(offset, (offset + 32).also { offset = it }), Charsets.UTF_8).removeNulls(0)
        if (end <= offset - start) return

        info.deviceCommandSet = String(bytes.toByteArray().copyOfRange(offset, (offset + 32).also { offset = it }), Charsets.UTF_8).removeNulls(0)
        if (end <= offset - start) return

        info.deviceModel = String(bytes.toByteArray().copyOfRange(offset, (offset + 64).also { offset = it }), Charsets.UTF_8).removeNulls(0)
        if (end <= offset - start) return

        info.deviceClass = String(bytes.toByteArray().copyOfRange(offset, offset + 32), Charsets.UTF_8).removeNulls(0)
    }

    /**
     * Reads the host block found through header bytes 32-33, in order: host name (64 bytes), port
     * (2), IP address (4), status bytes (32), name detail (64) and serial number (32).
     */
    fun parseHostInfo(info: StarNicInformation, bytes: List<Byte>) {
        val start = BigInteger(bytes.toByteArray().copyOfRange(32, 34)).toInt()
        var offset = start + 2
        val end = BigInteger(bytes.toByteArray().copyOfRange(start, offset)).toInt()
        if (end <= offset - start) return

        info.hostName = String(bytes.toByteArray().copyOfRange(offset, (offset + 64).also { offset = it }), Charsets.UTF_8).removeNulls(0)
        if (end <= offset - start) return

        // The port is read big-endian; for example, 0x23 0x8C gives 9100.
        info.usedPort = BigInteger(bytes.toByteArray().copyOfRange(offset, (offset + 2).also { offset = it })).toInt()
        if (end <= offset - start) return

        // Post-increments leave offset just past the fourth octet, so no separate step is needed
        // here.
        info.usedIPAddress = "${bytes[offset++].toInt() and 255}.${bytes[offset++].toInt() and 255}.${bytes[offset++].toInt() and 255}.${bytes[offset++].toInt() and 255}"
        if (end <= offset - start) return

        // deviceStatus keeps the 32 raw bytes without decoding them.
        info.deviceStatus = bytes.toByteArray().copyOfRange(offset, (offset + 32).also { offset = it }).toList()
        if (end <= offset - start) return

        info.nameDetail = String(bytes.toByteArray().copyOfRange(offset, (offset + 64).also { offset = it }), Charsets.UTF_8).removeNulls(0)
        if (end <= offset - start) return

        info.productSerialNumber = String(bytes.toByteArray().copyOfRange(offset, offset + 32), Charsets.UTF_8).removeNulls(0)
    }

    /**
     * Assigned only when all four readers finish without throwing; Incomplete and Failure results
     * leave the earlier value.
     */
    var nicInformation: StarNicInformation? = null
}
