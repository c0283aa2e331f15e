/*
 * Forwards each printer found to the caller's callback, and when its manager finishes it removes
 * that manager from the task's shared started list under the task's lock.
 */
package app.discovery

import com.starmicronics.stario10.StarDeviceDiscoveryManager
import com.starmicronics.stario10.StarPrinter

internal class DiscoveryCallback(
    private val task: DiscoveryTask,
    private val callback: StarDeviceDiscoveryManager.Callback,
    private val found: MutableList<StarDeviceDiscoveryManager>,
    private val manager: StarDeviceDiscoveryManager
) : StarDeviceDiscoveryManager.Callback {
    override fun onPrinterFound(printer: StarPrinter) {
        callback.onPrinterFound(printer)
    }

    /**
     * Emptying that list is what lets the task's waiting loop end and report the finish.
     */
    override fun onDiscoveryFinished() {
        synchronized(task.startedManagersLock) {
            found.remove(manager)
        }
    }
}
