/*
 * Finds Bluetooth printers among devices that are already bonded rather than by scanning. Each
 * pass of discoverAsync keeps the bonded devices whose address prefix is in ouiPrefixes. For each
 * one it builds connection settings and printer information, with the model estimated from the
 * device name, and reports it to the callback. When the callback comes from execute, devices
 * already reported are dropped there. Passes repeat every 10 ms until the control is stopped. At
 * that point onDiscoveryFinished is sent once. checkAdapter throws unless an adapter exists and is
 * enabled.
 */
package app.discovery

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import app.printer.detect.SPEC_MAP as specMap
import app.printer.detect.getEmulation as toEmulation
import app.printer.connect.PrinterModel.ModelCatalog as PrinterSpec
import device.util.TextUtils as AddressFormatter
import device.util.DiscoveryControl
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import com.starmicronics.stario10.StarDeviceDiscoveryManager
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import com.starmicronics.stario10.StarPrinter
import com.starmicronics.stario10.StarPrinterInformation
import com.starmicronics.stario10.StarPrinterModel
import com.starmicronics.stario10.log.Logger
import com.starmicronics.stario10.printerinformation.BluetoothInformation
import kotlinx.coroutines.delay

internal class BluetoothDiscoveryManager(context: Context) : AbstractDiscoveryManager(context) {
    override suspend fun discoverAsync(callback: StarDeviceDiscoveryManager.Callback, control: DiscoveryControl) {
        // Polls the bonded devices until discovery is stopped
        while (true) {
            val printers = mutableListOf<BluetoothDevice>()

            BluetoothAdapter.getDefaultAdapter().bondedDevices.forEach { device ->
                val addr = device.address?.substring(0, 8)
                if (addr !in ouiPrefixes) return@forEach
                printers.add(device)
            }

            printers.forEach { device ->
                val address = AddressFormatter.normalize(device.address)
                val settings = StarConnectionSettings(InterfaceType.Bluetooth, address)
                val information = StarPrinterInformation().also { info ->
                    info.bluetoothInformation = BluetoothInformation(device)
                    info.connectionIdentifier.bluetoothAddress = address
                    // Declared nullable, so a device whose name cannot be read matches no spec.
                    val name: String? = device.name
                    // Picks the first spec entry, in map iteration order, whose macPattern fully
                    // matches the device name. Entries without a pattern never match. If nothing
                    // matches, the model is Unknown.
                    info.model = PrinterSpec.specMap.entries.firstOrNull {
                        it.value.macPattern?.let { pattern ->
                            name != null && Regex(pattern).matches(name)
                        } == true
                    }?.key ?: StarPrinterModel.Unknown
                    // Emulation follows from the chosen model, and the model is flagged as
                    // estimated because it comes only from the name.
                    info.emulation = info.model.toEmulation()
                    info.isModelEstimated = true
                }
                // Every pass reports every matching device again, so deduplication must happen in
                // the callback.
                callback.onPrinterFound(StarPrinter(information, settings, context))
            }

            // Stop is checked only after a full pass has been reported, so a pass already under
            // way still finishes.
            if (control.stopped) {
                callback.onDiscoveryFinished()
                break
            }

            // The 10 ms pause suspends the coroutine instead of blocking its thread.
            delay(10L)
        }
    }

    /**
     * A missing adapter and a disabled adapter both log and then throw the same exception and
     * error code.
     */
    override fun checkAdapter() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null) {
            StarIO10IllegalHostDeviceStateException(
                "Bluetooth unavailable.",
                StarIO10ErrorCode.BluetoothUnavailable
            ).also {
                Logger.createLogRecord(this).log { Logger.formatError(it) }
                throw it
            }
        } else if (!adapter.isEnabled) {
            StarIO10IllegalHostDeviceStateException(
                "Bluetooth unavailable.",
                StarIO10ErrorCode.BluetoothUnavailable
            ).also {
                Logger.createLogRecord(this).log { Logger.formatError(it) }
                throw it
            }
        }
    }

    internal companion object filter {
        // Bonded devices whose address starts with one of these prefixes are treated as printers
        val ouiPrefixes = listOf("00:15:0E", "00:12:F3", "8C:DE:52", "34:81:F4", "00:11:62")

        /**
         * Applies the same prefix filter as discoverAsync but returns the raw devices without
         * building printers.
         */
        fun listBondedPrinters(): List<BluetoothDevice> {
            val printers = mutableListOf<BluetoothDevice>()

            BluetoothAdapter.getDefaultAdapter().bondedDevices.forEach { device ->
                val addr = device.address?.substring(0, 8)
                if (addr !in ouiPrefixes) return@forEach
                printers.add(device)
            }

            return printers
        }
    }
}
