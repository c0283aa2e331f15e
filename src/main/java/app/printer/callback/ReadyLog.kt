package app.printer.callback

import com.starmicronics.stario10.log.Logger

/**
 * Zero-argument function object for the logging call when the printer is ready.
 */
object ReadyLog : () -> Any? {
    override fun invoke() = Logger.formatParameters()
}
