/*
 * Discovers printers attached as USB host devices and reports each to a discovery callback as a
 * StarPrinter. discoverAsync polls UsbManager's device list every 10 ms and keeps non-null devices
 * that have at least one interface and vendor ID 1305. It converts each with the toPrinter
 * extension and stops after the pass in which the DiscoveryControl reports finished. The
 * companion's UsbDeviceHelper applies the same filter to resolve an identifier back to a device,
 * requesting permission before reading serials on Android 10 and later.
 */
package app.discovery

import app.printer.detect.getEmulation as findEmulation
import app.printer.detect.ListOps.findByProductName as findModelByName
import app.printer.connect.PrinterModel
import device.util.DiscoveryControl
import device.util.UsbPermissionRequester

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build

import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import com.starmicronics.stario10.StarDeviceDiscoveryManager
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import com.starmicronics.stario10.StarPrinter
import com.starmicronics.stario10.StarPrinterInformation
import com.starmicronics.stario10.log.Logger
import com.starmicronics.stario10.printerinformation.UsbDeviceInformation

import java.util.ArrayList

import kotlinx.coroutines.delay

/**
 * USBデバイスとして公開されているプリンターを検出します。
 */
class UsbDeviceDiscoverer(context: Context) : AbstractDiscoveryManager(context) {

    /**
     * This shared helper serves the static find. discoverAsync repeats the helper's filter inline
     * instead of calling listDevices.
     */
    companion object {
        val helper = UsbDeviceHelper()

        fun find(identifier: String, context: Context): UsbDevice? = helper.find(identifier, context)
    }

    /**
     * Logs the error and then throws it with the UsbUnavailable code when the system has no USB
     * service.
     */
    override fun checkAdapter() {
        context.getSystemService(Context.USB_SERVICE) ?: run {
            val e = StarIO10IllegalHostDeviceStateException(
                "USB unavailable.", StarIO10ErrorCode.UsbUnavailable
            )
            Logger.createLogRecord(this).log { Logger.formatError(e) }
            throw e
        }
    }

    override suspend fun discoverAsync(
        callback: StarDeviceDiscoveryManager.Callback,
        options: DiscoveryControl,
    ) {
        while (true) {
            val usbDevices = ArrayList<UsbDevice>()
            val usbManager =
                context.getSystemService(Context.USB_SERVICE) as UsbManager

            usbManager.deviceList.values.forEach {
                // This test matches the one in listDevices, so a change to which devices count
                // must be made in both places.
                if (it != null && it.interfaceCount != 0 && it.vendorId == 1305)
                    usbDevices.add(it)
            }

            usbDevices.forEach {
                // A SecurityException from one device, such as reading its serial without
                // permission, skips only that device, and the pass continues.
                try {
                    callback.onPrinterFound(it.toPrinter())
                } catch (e: SecurityException) {
                    // ignore
                }
            }

            // The flag is read after reporting, so the final pass still delivers its devices
            // before onDiscoveryFinished is called once.
            if (options.isFinished) {
                callback.onDiscoveryFinished()
                break
            }

            delay(10)
        }
    }

    /**
     * Uses the serial as the identifier, or the device name when there is no serial. The helper's
     * find accepts both forms.
     */
    fun UsbDevice.toPrinter(): StarPrinter {
        val settings =
            StarConnectionSettings(InterfaceType.Usb)
        val printerInfo = StarPrinterInformation()
        printerInfo.usbDeviceInformation =
            UsbDeviceInformation(this)

        // On Android 10 and later, reading serialNumber requires USB permission, so permission is
        // requested before the read below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            UsbPermissionRequester(context, 5000).requestPermission(this)
        }

        val serialNumber = serialNumber
        if (serialNumber != null) {
            settings.identifier = serialNumber
            printerInfo.connectionIdentifier.usbSerialNumber =
                serialNumber
        } else {
            // シリアル番号が無い場合はdeviceNameを用いる。
            settings.identifier = deviceName
        }

        // A null product name is looked up as an empty string, and the emulation then follows
        // whichever model the lookup returns.
        printerInfo.model =
            findModelByName(PrinterModel.key, productName ?: "")
        printerInfo.emulation = printerInfo.model.findEmulation()

        return StarPrinter(printerInfo, settings, context)
    }

    class UsbDeviceHelper {
        fun listDevices(context: Context): List<UsbDevice> {
            val usbManager =
                context.getSystemService(Context.USB_SERVICE) as UsbManager
            return usbManager.deviceList.values.filter {
                it != null && it.interfaceCount != 0 && it.vendorId == 1305
            }
        }

        /**
         * "FirstFoundDevice__DefinedByStar" matches the first listed device; any other identifier
         * must equal the device name or the serial. No match gives null. Every candidate's serial
         * is read, with its permission request, even when the name alone would match.
         */
        fun find(identifier: String, context: Context): UsbDevice? {
            for (tmp in listDevices(context)) {
                val tmpDeviceName: String = tmp.deviceName
                val tmpSerialNumber = readSerialNumber(tmp, context)

                if ("FirstFoundDevice__DefinedByStar" == identifier || identifier == tmpDeviceName || tmpSerialNumber != null && identifier == tmpSerialNumber) {
                    return tmp
                }
            }

            return null
        }

        /**
         * @return null or serial number.
         */
        fun readSerialNumber(usbDevice: UsbDevice, context: Context): String? {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val permissionRequester =
                    UsbPermissionRequester(context, 5000)
                permissionRequester.requestPermission(usbDevice)
            }
            return usbDevice.serialNumber
        }
    }
}
