/*
 * Builds printer connection identifiers from addresses read off a port, and keeps a list of them
 * as a JSON array in one file under the app's files directory. identify fills an AddressParser
 * through PortReader and turns the parsed MAC, Bluetooth and USB serial values into a
 * StarConnectionIdentifier. loadIdentifiers reads the file and rebuilds the identifiers from it.
 * save and find each reload the whole list first, so the file is the only shared state. save then
 * rewrites the whole file with the updated list. Nothing here serialises concurrent saves.
 */
package app.printer.identifier

import android.content.Context
import json.JsonParser
import json.JsonWriter
import app.printer.model.AddressParser
import app.printer.model.AddressType
import a.a.a.status.ByteChannel
import device.util.PortReader
import com.starmicronics.stario10.autoswitchinterface.StarConnectionIdentifier
import java.io.File

internal class ConnectionIdentifierStore {
    internal object accessor {
        /**
         * Any address the parser did not yield is set to the fixed placeholder string, so all
         * three fields are non-null. This lets the result pass loadIdentifiers' null checks once
         * it is saved.
         */
        fun identify(port: ByteChannel, timeout: Int): StarConnectionIdentifier {
            val parser = AddressParser()
            PortReader.ops.readAll(port, parser, timeout)
            val macAddress = parser.getAddress(AddressType.MacAddress) ?: "Unavailable__DefinedByStar"
            val bluetoothAddress = parser.getAddress(AddressType.BluetoothAddress) ?: "Unavailable__DefinedByStar"
            val usbSerialNumber = parser.getAddress(AddressType.UsbSerialNumber) ?: "Unavailable__DefinedByStar"

            return StarConnectionIdentifier().also {
                it.macAddress = macAddress
                it.bluetoothAddress = bluetoothAddress
                it.usbSerialNumber = usbSerialNumber
            }
        }

        /**
         * mkdirs creates the subdirectory if needed, and its result is ignored. Only the path of
         * the JSON file is returned; the file itself is not created here.
         */
        fun getFile(context: Context): File {
            val filesDir = context.filesDir
            val fileName = "com.starmicronics.stario10"
            val file = File(filesDir, fileName)
            file.mkdirs()
            val json = "connection_identifier.json"
            return File(file, json)
        }

        fun loadIdentifiers(context: Context): List<StarConnectionIdentifier> {
            val identifiers = mutableListOf<StarConnectionIdentifier>()
            val file = getFile(context)

            // With no file yet, the result is an empty list, which save then extends.
            if (!file.exists()) {
                return identifiers
            }

            val text = file.bufferedReader().use { it.readText() }

            val jsonParser = JsonParser("\n", "\t")
            val value = jsonParser.parseValue(text)

            // A top-level value that is not a list gives an empty result. Non-map elements,
            // non-string values and unknown keys are skipped.
            if (value is List<*>) {
                value.forEach { element ->
                    if (element !is Map<*, *>) return@forEach

                    val identifier = StarConnectionIdentifier().also {
                        element.forEach { property ->
                            val key = property.key
                            val value = property.value

                            if (value !is String) return@forEach

                            when (key) {
                                "specified_identifier" -> it.specifiedIdentifier = value
                                "mac_address" -> it.macAddress = value
                                "bluetooth_address" -> it.bluetoothAddress = value
                                "usb_serial_number" -> it.usbSerialNumber = value
                            }
                        }
                    }

                    // An entry missing any of the three addresses is dropped, while
                    // specified_identifier stays optional. For example,
                    // {"mac_address":"m","bluetooth_address":"b"} is discarded for lacking
                    // usb_serial_number.
                    if (identifier.macAddress == null) return@forEach
                    if (identifier.bluetoothAddress == null) return@forEach
                    if (identifier.usbSerialNumber == null) return@forEach

                    identifiers.add(identifier)
                }
            }

            return identifiers
        }

        fun save(identifier: StarConnectionIdentifier, context: Context) {
            val identifiers = loadIdentifiers(context).toMutableList()

            // The first entry matched by equalsSpecifiedIdentifier is replaced. Only when none
            // matches is equalsPrinter tried, and only after both fail is the identifier appended.
            // For example, with stored [A, B] where B matches by printer only, the new value
            // replaces B; with no match the list becomes [A, B, new].
            val specifiedIndex = identifiers.indexOfFirst { identifier.equalsSpecifiedIdentifier(it) }

            if (specifiedIndex >= 0) {
                identifiers[specifiedIndex] = identifier
            } else {
                val printerIndex = identifiers.indexOfFirst { identifier.equalsPrinter(it) }

                if (printerIndex >= 0) {
                    identifiers[printerIndex] = identifier
                } else {
                    identifiers.add(identifier)
                }
            }

            val jsonWriter = JsonWriter("\n", "\t")

            // Null fields are left out of each map. An identifier saved without one of the three
            // addresses will therefore be dropped on the next load.
            val maps = mutableListOf<Map<String, String>>()
            identifiers.forEach {
                val data = mutableMapOf<String, String>()
                val specifiedIdentifier = it.specifiedIdentifier
                if (specifiedIdentifier != null) {
                    data["specified_identifier"] = specifiedIdentifier
                }
                val macAddress = it.macAddress
                if (macAddress != null) {
                    data["mac_address"] = macAddress
                }
                val macAddress1 = it.macAddress
                if (macAddress1 != null) {
                    data["mac_address"] = macAddress1
                }
                val bluetoothAddress = it.bluetoothAddress
                if (bluetoothAddress != null) {
                    data["bluetooth_address"] = bluetoothAddress
                }
                val usbSerialNumber = it.usbSerialNumber
                if (usbSerialNumber != null) {
                    data["usb_serial_number"] = usbSerialNumber
                }
                maps.add(data)
            }

            val text = jsonWriter.serializeList(maps, 0)
            val file = getFile(context)
            // outputStream replaces the previous file contents with the full serialised list.
            file.outputStream().use { it.write(text.toByteArray()) }
        }

        /**
         * The lookup order is the reverse of save: an equalsPrinter match wins over an
         * equalsSpecifiedIdentifier match.
         */
        fun find(identifier: StarConnectionIdentifier, context: Context): StarConnectionIdentifier? {
            val identifiers = loadIdentifiers(context)
            val matchIdentifier = identifiers.firstOrNull { identifier.equalsPrinter(it) }
            if (matchIdentifier != null) return matchIdentifier
            val specifiedIdentifier = identifiers.firstOrNull { identifier.equalsSpecifiedIdentifier(it) }
            return specifiedIdentifier
        }
    }
}
