package com.starmicronics.stario10

/**
 * Base class for all StarIO10 exceptions.
 *
 * @param message the detail message.
 */
open class StarIO10Exception(message: String) : Exception(message) {

    /**
     * Stays None unless the internal constructor or a subclass sets it; callers can only read it.
     */
    var errorCode = StarIO10ErrorCode.None
        internal set

    internal constructor(message: String, errorCode: StarIO10ErrorCode) : this(message) {
        this.errorCode = errorCode
    }

    override fun toString(): String {
        // Appends the error code name to the standard "class: message" text.
        return String.format("%s errorCode: %s", super.toString(), errorCode.name)
    }
}
