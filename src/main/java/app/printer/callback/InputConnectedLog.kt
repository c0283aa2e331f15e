/*
 * Function object formatting no parameters, logged just before an input delegate's onConnected
 * call.
 */
package app.printer.callback

import com.starmicronics.stario10.log.Logger

object InputConnectedLog : () -> Any? {
    override fun invoke() = Logger.formatParameters()
}
