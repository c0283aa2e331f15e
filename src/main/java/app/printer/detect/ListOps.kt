package app.printer.detect

import app.printer.connect.ModelSpecRegistry
import app.printer.connect.PrinterModel

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint

import com.starmicronics.stario10.StarPrinterEmulation
import com.starmicronics.stario10.StarPrinterModel

import device.util.TextUtils

import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.net.UnknownHostException

/**
 * Detect the printer model based on the name of the USB Accessory.
 *
 * @param accessoryName the name of the USB accessory.
 */
fun PrinterModel.ModelCatalog.detectModelWithAccessoryName(
    accessoryName: String?
): StarPrinterModel {
    // The first spec in SPEC_MAP iteration order whose pattern matches wins, so overlapping
    // patterns resolve by position. Specs without an accessory name pattern are skipped.
    for ((model, spec) in SPEC_MAP) {
        spec.accessoryNamePattern?.also {
            // matches needs the whole name to fit the pattern. A null name never matches, so it
            // falls through to Unknown.
            if (accessoryName?.matches(Regex(it)) == true) return model
        }
    }

    return StarPrinterModel.Unknown
}

/**
 * Detect the printer model based on the model name of the USB device.
 *
 * @param deviceModel the model name of the USB device.
 */
fun PrinterModel.ModelCatalog.detectModelWithDeviceModel(
    deviceModel: String?
): StarPrinterModel {
    for ((model, spec) in SPEC_MAP) {
        spec.deviceModelPattern?.also {
            // A null device model never matches, and the pattern must cover the whole string. The
            // first match in map order wins.
            if (deviceModel?.matches(Regex(it)) == true) return model
        }
    }

    return StarPrinterModel.Unknown
}

/**
 * Detect the printer model based on the firmware name of the USB device.
 *
 * @param firmwareName the firmware name of the USB device.
 */
fun PrinterModel.ModelCatalog.detectModelWithFirmwareName(firmwareName: String): StarPrinterModel {
    // Every spec has a firmware pattern, so none is skipped. A broad pattern such as "^S7.*"
    // matches any firmware name starting with S7, so the first match in map order decides.
    for ((model, spec) in SPEC_MAP) {
        if (firmwareName.matches(Regex(spec.firmwareNamePattern)))
            return model
    }

    return StarPrinterModel.Unknown
}

/**
 * Convert a string to the enum that represents this model.
 *
 * If there is no matching model for this name, StarPrinterModel.Unknown will be returned.
 *
 * @param name The device model name.
 */
fun PrinterModel.ModelCatalog.detectModelWithName(name: String): StarPrinterModel {
    for ((model, spec) in SPEC_MAP) {
        // This is an exact, case-sensitive comparison with the spec name, not with the StarXpand
        // parser name.
        if (spec.name == name)
            return model
    }

    return StarPrinterModel.Unknown
}

/**
 * Detect the printer model based on the product name of the USB device.
 *
 * @param productName the product name of the USB device.
 */
fun PrinterModel.ModelCatalog.detectModelWithProductName(
    productName: String?
): StarPrinterModel {
    for ((model, spec) in SPEC_MAP) {
        spec.productNamePattern?.also {
            // A null product name never matches. Specs without a product name pattern are skipped,
            // and the first match in map order wins.
            if (productName?.matches(Regex(it)) == true) return model
        }
    }

    return StarPrinterModel.Unknown
}

/**
 * Convert the printer model to emulation type
 *
 * @returns the StarPrinterEmulation type of a model, or StarPrinterEmulation.Unknown
 */
fun StarPrinterModel
.getEmulation(): StarPrinterEmulation = PrinterModel.SPEC_MAP[this]?.emulation
    ?: StarPrinterEmulation.Unknown

/**
 * Convert the printer model to its model name.
 *
 * @return The model name, or null if the model has no spec.
 */
fun StarPrinterModel
.getName(): String? = PrinterModel.SPEC_MAP[this]?.name

/**
 * Returns the model name used by the StarXpandCommand parser, or null if the model has no spec.
 */
fun StarPrinterModel
.getStarXpandCommandParserModelName(): String? = PrinterModel.SPEC_MAP[this]?.starXpandModelName

/**
 * The base spec map of [ModelSpecRegistry] extended with the TSP650II, TSP700II, TSP800II,
 * SM-S230i and SP700 specs. It is built anew on every access.
 *
 * @see ModelSpecRegistry.models
 */
val PrinterModel.ModelCatalog.SPEC_MAP: Map<StarPrinterModel, PrinterModel>
    get() = ModelSpecRegistry.models + mapOf(
        StarPrinterModel.TSP650II to PrinterModel(
            emulation = StarPrinterEmulation.StarLine,
            name = "TSP650II",
            starXpandModelName = "TSP650II",
            firmwareNamePattern = "^TSP650II.*",
            deviceModelPattern = "^TSP65[0-9] \\(STR_T-001\\)\$",
            densities = 1,
            isLegacyModel = true,
        ),
        StarPrinterModel.TSP700II to PrinterModel(
            emulation = StarPrinterEmulation.StarLine,
            name = "TSP700II",
            starXpandModelName = "TSP700II",
            firmwareNamePattern = "^TSP700II.*",
            deviceModelPattern = "^TSP7[0-9]{2}II \\(STR_T-001\\)\$",
            densities = 1,
            isLegacyModel = true,
        ),
        StarPrinterModel.TSP800II to PrinterModel(
            emulation = StarPrinterEmulation.StarLine,
            name = "TSP800II",
            starXpandModelName = "TSP800II",
            firmwareNamePattern = "^TSP800II.*",
            deviceModelPattern = "^TSP8[0-9]{2}II \\(STR_T-001\\)\$",
            densities = 1,
            isLegacyModel = true,
        ),
        StarPrinterModel.SM_S230i to PrinterModel(
            emulation = StarPrinterEmulation.StarPRNT,
            name = "SM-S230i",
            starXpandModelName = "SM_S230i",
            firmwareNamePattern = "^SM-S23[0-9]I.*",
            densities = 67,
        ),
        StarPrinterModel.SP700 to PrinterModel(
            emulation = StarPrinterEmulation.StarDot,
            name = "SP700",
            starXpandModelName = "SP700",
            firmwareNamePattern = "^S7.*",
            deviceModelPattern = "^SP7[0-9]{2} \\(STR-001\\)\$",
            densities = 1,
            isLegacyModel = true,
        ),
    )

/**
 * Returns the byte's value as an unsigned int (0..255).
 */
fun Byte.toUnsignedInt(): Int = this.toInt() and 0xff

/**
 * The first IN endpoint of the device's first interface, or null if there is none.
 */
val UsbDevice.endPointIn: UsbEndpoint?
    get() {
        // Only the first interface is searched. The first IN endpoint in index order is returned,
        // even if there are more.
        val usbInterface = this.getInterface(0)
        for (i in 0 until usbInterface.endpointCount) {
            val endPoint = usbInterface.getEndpoint(i)
            if (endPoint.direction == UsbConstants.USB_DIR_IN) return endPoint
        }
        return null
    }

/**
 * Removes every occurrence of the given byte, taken as a character, from the string.
 */
fun String.trim(byte: Byte): String = replace(byte.toInt().toChar().toString(), "")

/**
 * Returns the subnet mask, in dotted notation, of the network interface bound to this address,
 * built from the prefix length of the interface's last IPv4 address, or of its last address if it
 * has no IPv4 address.
 */
@Throws(SocketException::class, UnknownHostException::class)
fun InetAddress.getSubnetMask(): String {
    val networkInterface = NetworkInterface.getByInetAddress(this)
    val interfaceAddress = networkInterface.interfaceAddresses.lastOrNull { it.address is Inet4Address }
        ?: networkInterface.interfaceAddresses.last()
    val mask = 0xffffffffL shl (32 - interfaceAddress.networkPrefixLength)
    // Each byte holds one octet of the mask, most significant first, which is the network order
    // getByAddress expects.
    val subnetMask = InetAddress.getByAddress(
        byteArrayOf(
            ((mask and 0xff000000L) shr 24).toByte(),
            ((mask and 0xff0000L) shr 16).toByte(),
            ((mask and 0xff00L) shr 8).toByte(),
            ((mask and 0xffL) shr 0).toByte(),
        )
    )
    return subnetMask.hostAddress
}

/**
 * Removes the elements from [fromIndex] (inclusive) to [toIndex] (exclusive).
 */
fun <T> MutableList<T>.removeRange(fromIndex: Int, toIndex: Int) {
    // Clearing the subList view removes the range from this list itself. Equal indices remove
    // nothing. Indices outside 0..size, or fromIndex greater than toIndex, throw.
    subList(fromIndex, toIndex).clear()
}

/**
 * The first OUT endpoint of the device's first interface, or null if there is none.
 */
val UsbDevice.endPointOut: UsbEndpoint?
    get() {
        // Only the first interface is searched. The first OUT endpoint in index order is returned,
        // even if there are more.
        val usbInterface = this.getInterface(0)
        for (i in 0 until usbInterface.endpointCount) {
            val endPoint = usbInterface.getEndpoint(i)
            if (endPoint.direction == UsbConstants.USB_DIR_OUT) return endPoint
        }
        return null
    }

/**
 * The spec name of the model (see [getName]).
 */
val StarPrinterModel.modelName: String?
    get() = getName()

/**
 * The lookups above, with the catalog passed as an argument
 * (PrinterModel.key, ModelCatalog.instance or PrinterModel itself).
 */
object ListOps {
    fun detectModelByDeviceModel(catalog: PrinterModel.ModelCatalog, deviceModel: String?): StarPrinterModel =
        catalog.detectModelWithDeviceModel(deviceModel)

    fun findByDeviceModel(catalog: PrinterModel.ModelCatalog, deviceModel: String?): StarPrinterModel =
        catalog.detectModelWithDeviceModel(deviceModel)

    fun findByAccessoryModel(catalog: PrinterModel.ModelCatalog, accessoryName: String?): StarPrinterModel =
        catalog.detectModelWithAccessoryName(accessoryName)

    fun findByProductName(catalog: PrinterModel.ModelCatalog, productName: String?): StarPrinterModel =
        catalog.detectModelWithProductName(productName)

    fun detectModelByName(catalog: PrinterModel.ModelCatalog, name: String): StarPrinterModel =
        catalog.detectModelWithName(name)

    fun getEmulation(model: StarPrinterModel): StarPrinterEmulation = model.getEmulation()

    fun getStarXpandCommandParserModelName(model: StarPrinterModel): String? =
        model.getStarXpandCommandParserModelName()

    @Throws(SocketException::class, UnknownHostException::class)
    fun getSubnetMask(address: InetAddress): String = address.getSubnetMask()

    fun normalize(identifier: String?): String = TextUtils.normalizeMac(identifier)
}
