/*
 * Function object formatting no parameters, logged just before a display delegate's onDisconnected
 * call.
 */
package app.printer.callback

import com.starmicronics.stario10.log.Logger

object DisplayDisconnectedLog : () -> Any? {
    override fun invoke() = Logger.formatParameters()
}
