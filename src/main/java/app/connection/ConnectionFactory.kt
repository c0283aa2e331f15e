/*
 * Builds the Connection that matches an InterfaceType. For USB it prefers an AccessoryPort when
 * UsbAccessoryDiscoverer finds an accessory for the identifier, and otherwise falls back to
 * DevicePort.
 */
package app.connection

import android.content.Context
import app.discovery.UsbAccessoryDiscoverer
import com.starmicronics.stario10.InterfaceType

class ConnectionFactory{
    companion object factory {
        fun create(interfaceType: InterfaceType, identifier: String, context: Context): Connection {
            val port: Connection
            when(interfaceType) {
                InterfaceType.Bluetooth -> port = BluetoothConnection(identifier)
                InterfaceType.Lan -> port = LanConnection(identifier, LanConnection.dataPort)
                InterfaceType.Usb -> {
                    val candidate = UsbAccessoryDiscoverer.factory.find(identifier, context)

                    if(candidate != null)
                        // The found accessory is set right after construction, so the port holds
                        // it before any method is called.
                        port = AccessoryPort(identifier, context).apply {
                            accessory = candidate
                        }
                    else
                        port = DevicePort(identifier, context)
                }
            }

            return port
        }
    }
}
