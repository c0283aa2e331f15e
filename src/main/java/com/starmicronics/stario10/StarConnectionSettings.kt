package com.starmicronics.stario10

/**
 * Parameter when to create [StarPrinter] or [StarDeviceDiscoveryManager].
 *
 * @param interfaceType the interface type.
 * @param identifier identifier of the printer. One of its identifiers can be specified depending on the interface type.
 * @param autoSwitchInterface use auto-switch interface. This is valid only when creating [StarPrinter].
 */
data class StarConnectionSettings(
        var interfaceType: InterfaceType,
        var identifier: String = "FirstFoundDevice__DefinedByStar",
        var autoSwitchInterface: Boolean = false) {

    /**
     * The generated toString is replaced so the output uses this " : " separated layout, matching
     * the other classes in this package.
     */
    override fun toString(): String {
        return "interfaceType : $interfaceType, identifier : $identifier, autoSwitchInterface : $autoSwitchInterface"
    }
}
