/*
 * Wraps a host-device-state exception as a no-argument function that returns the logger's
 * formatted error text.
 */
package app.connection

import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import com.starmicronics.stario10.log.Logger

class HostStateErrorLog(val error: StarIO10IllegalHostDeviceStateException) : () -> Any? {

    override fun invoke(): Any? {
        return Logger.formatError(error)
    }

}
