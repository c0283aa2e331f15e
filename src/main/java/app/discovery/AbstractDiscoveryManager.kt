/*
 * Adapts the start/stop lifecycle of DiscoveryBase to the StarIO10 StarDeviceDiscoveryManager
 * interface and leaves the actual search to subclasses. startDiscovery calls start(). onStart
 * checks the adapter and clears the buffer of printers already found. execute passes the subclass
 * a DiscoveryCallback bound to that run's control. The callback drops repeated printers under the
 * shared lock, then forwards found and finished events to the user callback on the Main
 * dispatcher. stopDiscovery calls stop() while holding that same lock, so stopping never
 * interleaves with the duplicate check.
 */
package app.discovery

import android.content.Context
import device.util.DiscoveryBase
import device.util.DiscoveryControl
import device.util.SlidingBuffer
import com.starmicronics.stario10.StarDeviceDiscoveryManager
import com.starmicronics.stario10.StarPrinter
import com.starmicronics.stario10.log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class AbstractDiscoveryManager(internal val context: Context) : DiscoveryBase(),
    StarDeviceDiscoveryManager {

    /**
     * Delegates to the base class's startDelay, so reading or writing either property affects
     * both.
     */
    override var discoveryTime: Int by this::startDelay

    override var callback: StarDeviceDiscoveryManager.Callback? = null

    /**
     * Guards the duplicate check together with the add in onPrinterFound, and guards stop() in
     * stopDiscovery.
     */
    val lock = Any()

    /**
     * Holds the printers reported in the current run; onStart empties it before each new run.
     */
    val printers = SlidingBuffer<StarPrinter>()

    /**
     * Compares by connection identifier, so two StarPrinter objects for the same device count as
     * one. It scans the whole buffer on each call.
     */
    fun hasPrinter(printer: StarPrinter): Boolean =
        printers.readAll().any { it.connectionSettings.identifier == printer.connectionSettings.identifier }

    protected class DiscoveryCallback(
        private val discovery: AbstractDiscoveryManager,
        private val control: DiscoveryControl,
    ) : StarDeviceDiscoveryManager.Callback {
        override fun onDiscoveryFinished() {
            // The user callback runs later on the Main dispatcher, not on the discovery thread. A
            // log record is written only when a callback is set.
            discovery.scope.launch {
                withContext(Dispatchers.Main) {
                    if (discovery.callback != null) {
                        Logger.createLogRecord(discovery).log { Logger.formatParameters() }
                    }
                    discovery.callback?.onDiscoveryFinished()
                }
            }
        }

        override fun onPrinterFound(printer: StarPrinter) {
            // The check and the add share one critical section, so two concurrent reports of the
            // same identifier cannot both pass hasPrinter.
            synchronized(discovery.lock) {
                // Each printer is reported only once, and not after discovery was stopped
                if (discovery.hasPrinter(printer) || control.stopped) return
                discovery.printers.add(printer)
                discovery.scope.launch {
                    withContext(Dispatchers.Main) {
                        if (discovery.callback != null) {
                            Logger.createLogRecord(discovery).log { Logger.formatParameters(printer) }
                        }
                        discovery.callback?.onPrinterFound(printer)
                    }
                }
            }
        }
    }

    override suspend fun execute(control: DiscoveryControl) {
        // A new DiscoveryCallback is made for each run so that it reads this run's stopped flag.
        discoverAsync(DiscoveryCallback(this, control), control)
    }

    abstract suspend fun discoverAsync(callback: StarDeviceDiscoveryManager.Callback, control: DiscoveryControl)

    override fun onStart() {
        // If checkAdapter throws, the buffer is not cleared and keeps the previous run's printers.
        checkAdapter()
        printers.clear()
    }

    abstract fun checkAdapter()

    override fun startDiscovery() {
        Logger.createLogRecord(this).log { Logger.formatParameters() }

        start()
    }

    override fun stopDiscovery() {
        Logger.createLogRecord(this).log { Logger.formatParameters() }

        synchronized(lock) {
            stop()
        }
    }

    companion object
}
