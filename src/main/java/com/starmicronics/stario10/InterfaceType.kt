package com.starmicronics.stario10

/**
 * Interface over which a printer is reached. The declaration order is the one the ordinal switches
 * rely on (ConnectionFactory, PrinterPortFactory, StarPrinter): Bluetooth 0, Lan 1, Usb 2.
 */
enum class InterfaceType {
    Bluetooth,
    Lan,
    Usb
}
