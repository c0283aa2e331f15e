package com.starmicronics.stario10.printerinformation

import android.hardware.usb.UsbDevice

/**
 * Represents information about a USB device.
 *
 * This data class provides access to the underlying Android [UsbDevice] instance,
 * which is used to establish a connection with the printer via USB.
 */
data class UsbDeviceInformation(
    /** The [UsbDevice] representing the USB device associated with the printer. */
    val device: UsbDevice
)
