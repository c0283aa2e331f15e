package com.starmicronics.stario10

/**
 * Base class for exceptions related to unprintable.
 *
 * @param message the detail message.
 */
class StarIO10UnprintableException(message: String) : StarIO10Exception(message) {

    /**
     * Null when the exception was built without a printer status.
     */
    var status: StarPrinterStatus? = null
        internal set

    /**
     * Lets internal code attach an error code and the status that made printing impossible in a
     * single step.
     */
    internal constructor(
            message: String,
            errorCode: StarIO10ErrorCode = StarIO10ErrorCode.None,
            status: StarPrinterStatus? = null) : this(message) {
        this.errorCode = errorCode
        this.status = status
    }
}
