/*
 * Picks the ByteChannel class for a connection by its interface type, then by the emulation, and
 * for USB Star emulations also by the model's legacy flag; every result gets the requested
 * emulation stored on it. Unsupported emulations throw IllegalStateException. Each branch casts
 * the connection to the type it expects, so a connection of another type fails with
 * ClassCastException.
 */
package a.a.a.status

import app.printer.connect.PrinterModel
import app.printer.detect.SPEC_MAP
import app.connection.AccessoryPort
import app.connection.BluetoothConnection
import app.connection.Connection
import app.connection.DevicePort
import app.connection.LanConnection
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarPrinterEmulation
import com.starmicronics.stario10.StarPrinterModel

class PrinterPortFactory {
    companion object InstanceCreator {
        // Branches are selected by the port's interface type and by the emulation
        fun create(port: Connection, emulation: StarPrinterEmulation, model: StarPrinterModel): ByteChannel = when(port.interfaceType) {
            InterfaceType.Bluetooth -> when(emulation) {
                // The four Star emulations share one class per interface.
                StarPrinterEmulation.StarLine, StarPrinterEmulation.StarDot, StarPrinterEmulation.StarGraphic, StarPrinterEmulation.StarPRNT -> LegacyBluetoothPrinter(port as BluetoothConnection)
                StarPrinterEmulation.EscPos -> RawPortPrinter(port as BluetoothConnection)
                StarPrinterEmulation.EscPosMobile -> EmulatedPrinter(port as BluetoothConnection)
                else -> throw IllegalStateException("Not supported emulation.")
            }
            InterfaceType.Lan -> when(emulation) {
                StarPrinterEmulation.StarLine, StarPrinterEmulation.StarDot, StarPrinterEmulation.StarGraphic, StarPrinterEmulation.StarPRNT -> LegacyLanPrinter(port as LanConnection)
                StarPrinterEmulation.EscPos -> TcpPrinter(port as LanConnection)
                else -> throw IllegalStateException("Not supported emulation.")
            }
            // An AccessoryPort is chosen before the emulation is looked at, so even an emulation
            // unsupported elsewhere is accepted here.
            InterfaceType.Usb -> if (port is AccessoryPort) AccessoryPrinter(port) else when(emulation) {
                // A model missing from SPEC_MAP counts as non-legacy and gets UsbPrinter.
                StarPrinterEmulation.StarLine, StarPrinterEmulation.StarDot, StarPrinterEmulation.StarGraphic, StarPrinterEmulation.StarPRNT -> when(PrinterModel.SPEC_MAP[model]?.isLegacyModel ?: false) {
                    true -> LegacyUsbPrinter(port as DevicePort)
                    else -> UsbPrinter(port as DevicePort)
                }
                StarPrinterEmulation.EscPos -> SerialPrinter(port as DevicePort)
                else -> throw IllegalStateException("Not supported emulation.")
            }
        }.apply { this.emulation = emulation }
    }
}
