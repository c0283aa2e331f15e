/*
 * Function object formatting no parameters, logged before a printer delegate hears of a
 * communication error.
 */
package app.printer.callback

import com.starmicronics.stario10.log.Logger

object PrinterErrorLog : () -> Any? {
    override fun invoke() = Logger.formatParameters()
}
