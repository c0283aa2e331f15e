package com.starmicronics.stario10

/**
 * Interface over which a printer is reached.
 */
enum class InterfaceType {
    /**
     * Three links only; unlike StarPrinterModel and StarPrinterEmulation, there is no Unknown
     * constant.
     */
    Bluetooth,
    Lan,
    Usb
}
