/*
 * Function object returning Logger.formatParameters() with no arguments, usable as a log record's
 * value.
 */
package app.printer.callback

import com.starmicronics.stario10.log.Logger

object PaperEmptyLog : () -> Any? {
    override fun invoke() = Logger.formatParameters()
}
