/*
 * Function object that formats the bytes it holds as received data, as a log record's value.
 */
package app.printer.callback

import com.starmicronics.stario10.log.Logger

class InputDataLog(private val data: List<Byte>) : () -> Any? {
    override fun invoke() = Logger.formatReceived(data)
}
