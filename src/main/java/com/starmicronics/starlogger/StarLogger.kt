/*
 * Wraps a native logging library in a singleton. Each public call first loads the library if the
 * shared libraryLoaded flag is still false, then forwards its string argument to the matching
 * native function.
 */
package com.starmicronics.starlogger

internal object StarLogger {

    @JvmField
    var libraryLoaded = false

    // The callers reach this object as StarLogger.instance and StarLogger.b.
    val instance: StarLogger get() = this

    val b: StarLogger get() = this

    fun initialize(directoryPath: String) {
        ensureLibraryLoaded()
        initFromJni(directoryPath)
    }

    fun outputLog(message: String) {
        ensureLibraryLoaded()
        logFromJni(message)
    }

    fun setHeader(header: String) {
        ensureLibraryLoaded()
        setHeaderFromJni(header)
    }

    /**
     * The flag is set only after loadLibrary returns, so a load that throws leaves it false and
     * the next call tries again.
     */
    fun ensureLibraryLoaded() {
        if (!libraryLoaded) {
            System.loadLibrary("StarLogger")
            libraryLoaded = true
        }
    }

    external fun initFromJni(directoryPath: String)
    external fun logFromJni(message: String)
    external fun setHeaderFromJni(header: String)

}
