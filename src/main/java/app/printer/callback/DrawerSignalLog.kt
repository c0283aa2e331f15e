/*
 * Function object that formats the drawer signal value it was built with, as a log record's value.
 */
package app.printer.callback

import com.starmicronics.stario10.log.Logger

class DrawerSignalLog(private val opened: Boolean) : () -> Any? {
    override fun invoke() = Logger.formatParameters(opened)
}
