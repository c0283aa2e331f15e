/*
 * Runs several discovery managers together as one discovery. The first loop starts each manager
 * with a DiscoveryCallback wrapper, retrying failed starts every 10 ms until all start or the
 * control is stopped. The second loop polls every 10 ms until the wrappers have emptied the
 * started list, stopping the running managers once if the control is stopped. Only then is the
 * caller's onDiscoveryFinished called.
 */
package app.discovery

import android.content.Context
import com.starmicronics.stario10.StarDeviceDiscoveryManager
import device.util.DiscoveryControl
import kotlinx.coroutines.delay

internal class DiscoveryTask(
    private val managers: List<StarDeviceDiscoveryManager>,
    context: Context
) : AbstractDiscoveryManager(context) {

    /**
     * Guards startedDiscoveryManagers, which DiscoveryCallback changes from the managers' finish
     * callbacks.
     */
    internal val startedManagersLock = Any()

    override suspend fun discoverAsync(callback: StarDeviceDiscoveryManager.Callback, control: DiscoveryControl) {
        val discoveryCallback = callback

        val currentDiscoveryManagers: MutableList<StarDeviceDiscoveryManager> = managers.toMutableList()
        val startedDiscoveryManagers: MutableList<StarDeviceDiscoveryManager> = mutableListOf()

        // Keep retrying managers that failed to start until all are running or discovery is stopped
        while (true) {
            if (control.isStopped) {
                break
            }

            // Iterates a copy because each successful start removes the manager from the list
            // being looped over.
            for (manager in currentDiscoveryManagers.toList()) {
                manager.callback = DiscoveryCallback(this, discoveryCallback, startedDiscoveryManagers, manager)

                manager.discoveryTime = discoveryTime

                try {
                    // Added before starting so a finish arriving during or right after
                    // startDiscovery finds it; on failure it is removed again and stays pending
                    // for the next pass.
                    synchronized(startedManagersLock) { startedDiscoveryManagers.add(manager) }

                    manager.startDiscovery()

                    currentDiscoveryManagers.remove(manager)
                } catch (e: Exception) {
                    synchronized(startedManagersLock) { startedDiscoveryManagers.remove(manager) }
                    continue
                }
            }

            if (currentDiscoveryManagers.isEmpty()) {
                break
            }

            delay(10)
        }

        var isExecuted = false

        // Wait until every started manager has finished; stop them once if discovery is stopped
        while (true) {
            if (startedDiscoveryManagers.isEmpty()) {
                break
            }

            if (control.isStopped) {
                // isExecuted sends stopDiscovery only once; the loop then keeps waiting for each
                // finish callback to empty the list.
                if (!isExecuted) {
                    // Copied under the lock because callbacks may remove entries meanwhile.
                    for (manager in synchronized(startedManagersLock) { startedDiscoveryManagers.toList() }) {
                        manager.stopDiscovery()
                    }

                    isExecuted = true
                }
            }

            delay(10)
        }

        discoveryCallback.onDiscoveryFinished()
    }

    override fun checkAdapter() {
        // Only managers that are AbstractDiscoveryManager get checked; others are skipped.
        for (manager in managers) {
            if (manager is AbstractDiscoveryManager) {
                manager.checkAdapter()
            }
        }
    }
}
