/*
 * Holds status details as nineteen nullable internal vars that all start null, so only code in
 * this module can read or set them, and a null field means no value was stored rather than false
 * or zero.
 */
package com.starmicronics.stario10

/**
 * Status details filled by the status parsers; null where the printer did not report a value.
 */
class StarPrinterStatusDetail {
    internal var etbCounter: Int? = null
    /**
     * The sixteen Boolean? flags from here on have three states: true, false, or null when unset;
     * only etbCounter, version and connectedInterface are Int?.
     */
    internal var paperPresent: Boolean? = null
    internal var paperSeparatorError: Boolean? = null
    internal var paperJamError: Boolean? = null
    internal var cutterError: Boolean? = null
    internal var unrecoverableError: Boolean? = null
    internal var printHeadOverTemperature: Boolean? = null
    internal var printHeadThermistorError: Boolean? = null
    internal var receiveBufferOverflow: Boolean? = null
    internal var boardOverTemperature: Boolean? = null
    internal var drawerOpenError: Boolean? = null
    internal var flashAccessError: Boolean? = null
    internal var eepromAccessError: Boolean? = null
    internal var sramAccessError: Boolean? = null
    internal var boardThermistorError: Boolean? = null
    internal var sensorAdjustmentError: Boolean? = null
    internal var printUnitOpen: Boolean? = null
    internal var version: Int? = null
    internal var connectedInterface: Int? = null
}
