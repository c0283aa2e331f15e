package a.a.a.status

// The printer ports PrinterPortFactory makes for the Star emulations, by the connection they take.

typealias LegacyBluetoothPrinter = DirectStatusReader

/**
 * These are names only: each alias is the same class, so changing a reader changes every port made
 * under it.
 */
typealias LegacyLanPrinter = BufferedStatusReader

typealias AccessoryPrinter = SilentStatusReader

/**
 * Legacy models over USB read the status that the printer sends back on its own (ASB enabled by
 * sendRequest).
 */
typealias LegacyUsbPrinter = PollingStatusReader

/**
 * Other models over USB ask for the status (ESC ACK SOH), as over Bluetooth and the accessory port.
 */
typealias UsbPrinter = PortStatusReader
