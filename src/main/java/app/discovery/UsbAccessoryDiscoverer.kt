/*
 * Discovers printers attached as USB accessories and reports each one to a discovery callback as a
 * StarPrinter. discoverAsync rescans the system accessory list every 10 ms until the
 * DiscoveryControl reports finished, then signals completion once. The shared UsbAccessoryHelper
 * filters the list, requests permission for each candidate and extracts serial numbers. The same
 * helper also turns an identifier back into an accessory, using the same serial-or-model rule that
 * discovery uses to build identifiers.
 */
package app.discovery

import app.printer.detect.getEmulation as findEmulation
import app.printer.detect.ListOps.findByAccessoryModel as findModel
import app.printer.connect.PrinterModel
import device.util.DiscoveryControl
import device.util.UsbPermissionRequester

import android.content.Context
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager

import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import com.starmicronics.stario10.StarDeviceDiscoveryManager
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import com.starmicronics.stario10.StarPrinter
import com.starmicronics.stario10.StarPrinterInformation
import com.starmicronics.stario10.log.Logger
import com.starmicronics.stario10.printerinformation.UsbAccessoryInformation

import java.util.ArrayList

import kotlinx.coroutines.delay

/**
 * USBアクセサリとして公開されているプリンターを検出します。
 */
class UsbAccessoryDiscoverer(context: Context) : AbstractDiscoveryManager(context) {

    /**
     * The helper has no fields, so every discoverer and the static find can share this one
     * instance.
     */
    companion object {
        val helper = UsbAccessoryHelper()

        // The helper as the ports reach it.
        val factory: UsbAccessoryHelper get() = helper

        fun find(identifier: String, context: Context): UsbAccessory? = helper.find(identifier, context)
    }

    /**
     * Fails before discovery starts when the system returns no USB service, logging the error and
     * then throwing it with the UsbUnavailable code.
     */
    override fun checkAdapter() {
        val service = context.getSystemService(Context.USB_SERVICE)

        if (service == null) {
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
        // Each pass reports every permitted accessory again, so one printer reaches onPrinterFound
        // once per pass. The finish check comes after the scan, so at least one full pass runs
        // even if finishing was already requested.
        while (true) {
            helper.listAccessories(context).forEach {
                val connectionSettings = StarConnectionSettings(InterfaceType.Usb)
                val printerInfo = StarPrinterInformation()
                printerInfo.usbAccessoryInformation =
                    UsbAccessoryInformation(it)
                val serialNumber = helper.extractSerial(it)

                // With a serial, the identifier is the serial without its prefix; otherwise it
                // falls back to the accessory model, which the helper's find also accepts.
                if (serialNumber != null) {
                    connectionSettings.identifier =
                        serialNumber
                    printerInfo.connectionIdentifier.usbSerialNumber =
                        serialNumber
                } else {
                    // シリアル番号が無い場合はモデル名を用いる。
                    connectionSettings.identifier = it.model
                }

                // The emulation is derived from whatever model the lookup returns for the
                // accessory's model string.
                printerInfo.model = findModel(PrinterModel.key, it.model)
                printerInfo.emulation = printerInfo.model.findEmulation()

                callback.onPrinterFound(StarPrinter(printerInfo, connectionSettings, context))
            }

            if (options.isFinished) {
                callback.onDiscoveryFinished()
                break
            }

            // delay suspends between passes and is cancellable, so cancelling the coroutine also
            // ends the loop.
            delay(10)
        }
    }

    class UsbAccessoryHelper {
        /**
         * Keeps only accessories whose manufacturer is exactly "STAR" and for which the requester
         * grants permission. A null accessory list gives an empty result. Permission is asked for
         * on every call, including each scan pass and each find.
         */
        fun listAccessories(context: Context): List<UsbAccessory> {
            val usbAccessories = ArrayList<UsbAccessory>()
            val usbManager =
                context.getSystemService(Context.USB_SERVICE) as UsbManager
            val accessories = usbManager.accessoryList ?: return emptyList()

            for (tmp in accessories) {
                if (tmp.manufacturer != "STAR")
                    continue

                if (UsbPermissionRequester(context, 5000).requestPermission(tmp)) {
                    usbAccessories.add(tmp)
                }
            }

            return usbAccessories
        }

        /**
         * Returns the first permitted accessory that matches, or null if none does. The literal
         * "FirstFoundDevice__DefinedByStar" matches whichever accessory is listed first; any other
         * identifier must equal the model or the extracted serial.
         */
        fun find(identifier: String, context: Context): UsbAccessory? {
            for (tmp in listAccessories(context)) {
                val tmpModelName: String = tmp.model
                val tmpSerialNumber = extractSerial(tmp)

                if ("FirstFoundDevice__DefinedByStar" == identifier || identifier == tmpModelName || tmpSerialNumber != null && identifier == tmpSerialNumber) {
                    return tmp
                }
            }

            return null
        }

        /**
         * A serial counts only when it starts with "UsSrN=", and those 6 characters are dropped.
         * So "UsSrN=ABC" yields "ABC", while a missing or differently prefixed serial yields null.
         */
        fun extractSerial(usbAccessory: UsbAccessory): String? {
            return if (usbAccessory.serial != null && usbAccessory.serial!!.startsWith("UsSrN=")) {
                usbAccessory.serial!!.substring(6)
            } else null
        }
    }
}
