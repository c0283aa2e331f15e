/*
 * Resolves a USB accessory port's printer model by matching the accessory's model against
 * `PrinterModel`, then stores the normalized host identifier.
 */
package app.printer.connect

import android.content.Context
import app.connection.AccessoryPort
import app.discovery.UsbAccessoryDiscoverer
import app.printer.detect.ListOps
import com.starmicronics.stario10.StarIO10NotFoundException
import com.starmicronics.stario10.log.Logger

class UsbAccessoryPort(
  override val port: AccessoryPort,
  private val context: Context
) : PrinterPortBase(port) {
  override val connection get() = port

  override fun resolve(defaultTimeout: Int) {
    // The cached accessory is used first; discovery runs only when it is null, and a null from
    // discovery throws a logged not-found exception before `model` is touched.
    val accessory = port.accessory
      ?: UsbAccessoryDiscoverer.helper.find(port.identifier, context)
      ?: StarIO10NotFoundException("Device not found.").let {
        Logger.createLogRecord(this).log { Logger.formatError(it) }
        throw it
      }
    model = ListOps.findByAccessoryModel(PrinterModel, accessory.model)
    hostIdentifier = ListOps.normalize(identifier)
  }
}
