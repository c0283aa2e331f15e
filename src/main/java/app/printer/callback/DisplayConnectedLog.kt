/*
 * Function object formatting no parameters, logged just before a display delegate's onConnected
 * call.
 */
package app.printer.callback

import com.starmicronics.stario10.log.Logger

object DisplayConnectedLog : () -> Any? {
    override fun invoke() = Logger.formatParameters()
}
