/*
 * Seven codes; the internal constructor of StarIO10IllegalHostDeviceStateException stores one in
 * errorCode.
 */
package com.starmicronics.stario10

/**
 * Detail code carried by [StarIO10Exception.errorCode].
 */
enum class StarIO10ErrorCode {
    None,
    PrintingTimeout,
    DeviceHasError,
    PrinterHoldingPaper,
    NetworkUnavailable,
    BluetoothUnavailable,
    UsbUnavailable
}
