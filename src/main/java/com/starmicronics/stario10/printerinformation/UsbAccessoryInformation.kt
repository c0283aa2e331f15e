/*
 * Wraps one Android UsbAccessory; data class equality compares the wrapped accessory.
 */
package com.starmicronics.stario10.printerinformation

import android.hardware.usb.UsbAccessory

data class UsbAccessoryInformation(
    val accessory: UsbAccessory
)
