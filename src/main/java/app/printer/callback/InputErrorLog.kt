/*
 * Function object formatting no parameters, logged before an input delegate hears of a
 * communication error.
 */
package app.printer.callback

import com.starmicronics.stario10.log.Logger

object InputErrorLog : () -> Any? {
    override fun invoke() = Logger.formatParameters()
}
