/*
 * Wraps a StarIO10IllegalHostDeviceStateException as a lambda that returns its Logger.formatError
 * text when invoked.
 */
package app.connection

import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import com.starmicronics.stario10.log.Logger

class IllegalHostStateLogger(private val exception: StarIO10IllegalHostDeviceStateException): (() -> Any) {
    override fun invoke(): Any {
        return Logger.formatError(exception)
    }
}
