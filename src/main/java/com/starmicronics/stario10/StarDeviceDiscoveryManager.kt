package com.starmicronics.stario10

/**
 * Discovers printers; made by [StarDeviceDiscoveryManagerFactory].
 */
interface StarDeviceDiscoveryManager {
    /**
     * Discovery time in milliseconds.
     */
    var discoveryTime: Int

    /**
     * Nullable; set it before startDiscovery to hear about found printers and the finish.
     */
    var callback: Callback?

    fun startDiscovery()

    fun stopDiscovery()

    interface Callback {
        fun onPrinterFound(printer: StarPrinter)

        fun onDiscoveryFinished()
    }
}
