/*
 * Resolves a USB device port's printer model from the device's product name, using the cached
 * device or discovery through the context, then stores the normalized host identifier.
 */
package app.printer.connect

import android.content.Context
import app.connection.DevicePort
import app.discovery.UsbDeviceDiscoverer
import app.printer.detect.ListOps
import com.starmicronics.stario10.StarIO10NotFoundException
import com.starmicronics.stario10.log.Logger

class UsbDevicePort(
  override val port: DevicePort,
  private val context: Context
) : PrinterPortBase(port) {
  override val connection get() = port

  override fun resolve(defaultTimeout: Int) {
    val device = port.device
      ?: UsbDeviceDiscoverer.helper.find(port.identifier, context)
    // A device with a null product name fails like a missing one, because the model lookup keys on
    // that name; neither `model` nor `hostIdentifier` changes.
    if (device == null || device.productName == null) {
      StarIO10NotFoundException("Device not found.").let {
        Logger.createLogRecord(this).log { Logger.formatError(it) }
        throw it
      }
    }
    model = ListOps.findByProductName(PrinterModel, device.productName)
    hostIdentifier = ListOps.normalize(identifier)
  }
}
