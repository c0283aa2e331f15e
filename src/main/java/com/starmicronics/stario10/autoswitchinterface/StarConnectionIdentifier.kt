/*
 * Holds up to four optional identifiers for a printer and compares them with another instance.
 * equalsPrinter counts two instances as the same printer when any one of the MAC, Bluetooth or USB
 * serial values match, while equalsSpecifiedIdentifier compares only the specified identifier.
 * unifyFormat rewrites the MAC and Bluetooth addresses in place through TextUtils.format. The
 * setters are internal, so only this module fills in the values.
 */
package com.starmicronics.stario10.autoswitchinterface

import device.util.TextUtils

class StarConnectionIdentifier {

    var specifiedIdentifier: String? = null
        internal set

    var macAddress: String? = null
        internal set

    var bluetoothAddress: String? = null
        internal set

    var usbSerialNumber: String? = null
        internal set

    /**
     * True only when all four are non-null, even if some hold the unavailable marker.
     */
    internal fun allIdentifierSet(): Boolean {
        return specifiedIdentifier != null && macAddress != null
                && bluetoothAddress != null && usbSerialNumber != null
    }

    /**
     * A single shared value is enough: differing MACs but equal USB serials still return true.
     */
    internal fun equalsPrinter(information: StarConnectionIdentifier): Boolean {
        var result = false

        result = result or isSameIdentifier(macAddress, information.macAddress)
        result = result or isSameIdentifier(bluetoothAddress, information.bluetoothAddress)
        result = result or isSameIdentifier(usbSerialNumber, information.usbSerialNumber)

        return result
    }

    internal fun equalsSpecifiedIdentifier(information: StarConnectionIdentifier): Boolean {
        return isSameIdentifier(specifiedIdentifier, information.specifiedIdentifier)
    }

    /**
     * Null addresses stay null, and the serial and specified identifier are left unchanged.
     */
    internal fun unifyFormat() {
        // The local copy lets the mutable property be smart-cast to non-null.
        val macAddress = this.macAddress
        if (macAddress != null) {
            this.macAddress = TextUtils.format(macAddress)
        }

        val bluetoothAddress = this.bluetoothAddress
        if (bluetoothAddress != null) {
            this.bluetoothAddress = TextUtils.format(bluetoothAddress)
        }
    }

    companion object {
        // Identifiers marked as unavailable never count as a match.
        private fun isSameIdentifier(identifier1: String?, identifier2: String?): Boolean {
            // Two nulls give false, so instances with no identifiers never match.
            return identifier1 != null &&
                   identifier2 != null &&
                   identifier1 == identifier2 &&
                   identifier1 != "Unavailable__DefinedByStar" &&
                   identifier2 != "Unavailable__DefinedByStar"
        }
    }
}
