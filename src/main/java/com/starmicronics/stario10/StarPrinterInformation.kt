/*
 * Holds a printer's model and emulation together with optional per-interface details and a
 * connection identifier, all of which only module code can set. The reserved getter builds a fresh
 * map from those details on each read, and toString reads reserved, so printing the object also
 * logs the warning.
 */
package com.starmicronics.stario10

import device.util.DebugFormatter

import android.util.Log

import com.starmicronics.stario10.autoswitchinterface.StarConnectionIdentifier
import com.starmicronics.stario10.printerinformation.BluetoothInformation
import com.starmicronics.stario10.printerinformation.StarNicInformation
import com.starmicronics.stario10.printerinformation.UsbAccessoryInformation
import com.starmicronics.stario10.printerinformation.UsbDeviceInformation

/**
 * Data class to include printer information.
 */
class StarPrinterInformation {
    internal var nicInformation: StarNicInformation? = null
    internal var bluetoothInformation: BluetoothInformation? = null
    internal var usbDeviceInformation: UsbDeviceInformation? = null
    internal var usbAccessoryInformation: UsbAccessoryInformation? = null

    internal var isModelEstimated = false

    var model = StarPrinterModel.Unknown
        internal set
    var emulation = StarPrinterEmulation.Unknown
        internal set
    internal var connectionIdentifier = StarConnectionIdentifier()

    val reserved: Map<String, Any?>
        get() {
            Log.w("StarPrinterInformation", "Reserved parameter.")

            val map = mutableMapOf<String, Any?>()
            val formatter = DebugFormatter

            // Entries are merged in this order, so a key from a later non-null interface object
            // replaces the same key from an earlier one, and null interface objects add nothing.
            map.putAll(formatter.reflectFields(connectionIdentifier))
            nicInformation?.let { map.putAll(formatter.reflectFields(it)) }
            bluetoothInformation?.let { map.putAll(formatter.reflectFields(it)) }
            usbDeviceInformation?.let { map.putAll(formatter.reflectFields(it)) }
            usbAccessoryInformation?.let { map.putAll(formatter.reflectFields(it)) }

            return map
        }

    override fun toString(): String {
        return "model : $model, emulation : $emulation, reserved : $reserved"
    }
}
