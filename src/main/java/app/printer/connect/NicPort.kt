/*
 * Resolves a LAN port's printer model from its cached NIC info or, when that is null, from a
 * network lookup bounded by the given timeout. It then sets the normalized host identifier.
 */
package app.printer.connect

import app.connection.LanConnection
import app.discovery.StarNetworkDiscovery.DiscoveryHelper as NicLookup
import app.printer.detect.ListOps

internal class NicPort(override val port: LanConnection) : PrinterPortBase(port) {
  override val connection get() = port

  @Suppress("KotlinConstantConditions")
  override fun resolve(defaultTimeout: Int) {
    val nicInfo = port.nicInfo ?: NicLookup.find(port.identifier, defaultTimeout)
    model = ListOps.findByDeviceModel(PrinterModel, nicInfo.deviceModel)
    hostIdentifier = ListOps.normalize(identifier)
  }
}
