/*
 * Function object formatting no parameters, logged before a display delegate hears of a
 * communication error.
 */
package app.printer.callback

import com.starmicronics.stario10.log.Logger

object DisplayErrorLog : () -> Any? {
    override fun invoke() = Logger.formatParameters()
}
