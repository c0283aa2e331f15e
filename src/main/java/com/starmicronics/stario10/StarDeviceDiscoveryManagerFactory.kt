package com.starmicronics.stario10

import app.discovery.BluetoothDiscoveryManager
import app.discovery.DiscoveryTask
import app.discovery.StarNetworkDiscovery as NetworkDiscoveryManager
import app.discovery.UsbAccessoryDiscoverer
import app.discovery.UsbDeviceDiscoverer

import android.content.Context

import com.starmicronics.stario10.log.Logger
import com.starmicronics.stario10.log.Logger.Companion.formatParameters
import com.starmicronics.stario10.log.Logger.Companion.formatError

/**
 * Factory class to get [StarDeviceDiscoveryManager].
 */
class StarDeviceDiscoveryManagerFactory {

    companion object {
        /**
         * Get [StarDeviceDiscoveryManager] to discover printers.
         *
         * @param interfaceType type of the interface.
         * @param context context.
         * @return discovery manager of the interface type.
        */
        private fun create(interfaceType: InterfaceType, context: Context): StarDeviceDiscoveryManager {
            // Logged before the type check, so an unsupported type still leaves a trace ahead of
            // the error entry.
            Logger.createLogRecord(this).log { formatParameters(interfaceType) }

            val discoveryManager = when (interfaceType) {
                InterfaceType.Lan -> NetworkDiscoveryManager(context)
                InterfaceType.Bluetooth -> BluetoothDiscoveryManager(context)
                // USB devices and USB accessories are found by separate discoverers, so both are
                // wrapped in one DiscoveryTask that serves as a single manager.
                InterfaceType.Usb -> {
                    val discoverers = listOf(
                            UsbDeviceDiscoverer(context),
                            UsbAccessoryDiscoverer(context))

                    DiscoveryTask(discoverers, context)
                }
                else -> {
                    val e = StarIO10ArgumentException("Not supported interface.")
                    Logger.createLogRecord(this).log { formatError(e) }
                    throw e
                }
            }

            return discoveryManager
        }

        /**
         *  Get [StarDeviceDiscoveryManager] to discover printers.
         *
         *  @param interfaceTypes the list of interface type.
         *  @param context context
         *  @return discovery manager of the interface types.
         */
        fun create(interfaceTypes: List<InterfaceType>, context: Context): StarDeviceDiscoveryManager {
            Logger.createLogRecord(this).log { formatParameters(interfaceTypes) }

            if (interfaceTypes.isEmpty()) {
                val e = StarIO10ArgumentException("Interface is not specified.")
                Logger.createLogRecord(this).log { formatError(e) }
                throw e
            }

            // Duplicates are dropped first, so [Lan, Lan] gives one plain Lan manager instead of a
            // combined task.
            val discoveryManager = if (interfaceTypes.distinct().size == 1) {
                create(interfaceTypes[0], context)
            } else {
                // Each distinct type gets its own manager, and any single unsupported type makes
                // the whole call throw.
                val discoveryManagerArrayList = interfaceTypes.distinct().map { create(it, context)}
                DiscoveryTask(discoveryManagerArrayList, context)
            }

            return discoveryManager
        }
    }
}
