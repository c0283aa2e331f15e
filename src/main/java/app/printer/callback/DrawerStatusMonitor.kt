/*
 * Reports drawer signal changes from status reads alone: it sends no bytes, accepts any reply at
 * once, and its isConnected of true makes the session read a status. onStatus calls the delegate
 * on the first status and whenever drawerOpenCloseSignal differs from the last one.
 */
package app.printer.callback

import com.starmicronics.stario10.DrawerDelegate
import com.starmicronics.stario10.StarPrinterStatus
import com.starmicronics.stario10.log.Logger

class DrawerStatusMonitor(
    private val drawerDelegate: DrawerDelegate?
) : PrinterCallback {

    private var lastStatus: StarPrinterStatus? = null

    override val isConnected = true

    override val data: List<Byte> = emptyList()

    override fun write(response: List<Byte>): Boolean {
        return true
    }

    override fun onStatus(status: StarPrinterStatus) {
        val last = lastStatus
        if (last == null || last.drawerOpenCloseSignal != status.drawerOpenCloseSignal) {
            val signal = status.drawerOpenCloseSignal
            drawerDelegate?.also { Logger.createLogRecord(this).logValue(DrawerSignalLog(signal)) }
            drawerDelegate?.onOpenCloseSignalSwitched(signal)
        }
        lastStatus = status
    }
}
