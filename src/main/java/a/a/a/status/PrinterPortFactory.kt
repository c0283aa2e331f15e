package a.a.a.status

import app.printer.connect.PrinterModel
import app.printer.detect.SPEC_MAP
import app.connection.AccessoryPort
import app.connection.BluetoothConnection
import app.connection.Connection
import app.connection.DevicePort
import app.connection.LanConnection
import com.starmicronics.stario10.StarPrinterEmulation
import com.starmicronics.stario10.StarPrinterModel

class PrinterPortFactory {
    companion object InstanceCreator {
        // Branches are selected by the ordinals of the port's interface type and of the emulation
        fun create(port: Connection, emulation: StarPrinterEmulation, model: StarPrinterModel): ByteChannel = when(port.interfaceType.ordinal) {
            0 -> when(emulation.ordinal) {
                0, 1, 2, 3 -> LegacyBluetoothPrinter(port as BluetoothConnection)
                4 -> RawPortPrinter(port as BluetoothConnection)
                5 -> EmulatedPrinter(port as BluetoothConnection)
                else -> throw IllegalStateException("Not supported emulation.")
            }
            1 -> when(emulation.ordinal) {
                0, 1, 2, 3 -> LegacyLanPrinter(port as LanConnection)
                4 -> TcpPrinter(port as LanConnection)
                else -> throw IllegalStateException("Not supported emulation.")
            }
            // An AccessoryPort always gets AccessoryPrinter, whatever the emulation.
            2 -> if (port is AccessoryPort) AccessoryPrinter(port) else when(emulation.ordinal) {
                // A model missing from the spec map counts as having no paper cutter.
                0, 1, 2, 3 -> when(PrinterModel.SPEC_MAP[model]?.isLegacyModel ?: false) {
                    true -> LegacyUsbPrinter(port as DevicePort)
                    else -> UsbPrinter(port as DevicePort)
                }
                4 -> SerialPrinter(port as DevicePort)
                else -> throw IllegalStateException("Not supported emulation.")
            }
            else -> throw IllegalStateException("Undefined InterfaceType.")
        }.apply { this.emulation = emulation }
    }
}
