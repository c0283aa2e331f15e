/*
 * Wraps an Android BluetoothDevice in a data class that only this module can construct.
 */
package com.starmicronics.stario10.printerinformation

import android.bluetooth.BluetoothDevice

data class BluetoothInformation internal constructor(
        val device: BluetoothDevice
)
