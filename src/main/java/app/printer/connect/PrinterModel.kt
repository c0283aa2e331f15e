package app.printer.connect

import com.starmicronics.stario10.StarPrinterEmulation

/**
 * Describes one printer model: its emulation, the names and patterns used to match a device to it,
 * and which peripherals it has. Flags default to false.
 */
class PrinterModel(
  val emulation: StarPrinterEmulation,
  val name: String,
  val starXpandModelName: String,
  val firmwareNamePattern: String,
  val deviceModelPattern: String? = null,
  val macPattern: String? = null,
  // Accepted by the constructor but not kept.
  densities: Int? = null,
  val productNamePattern: String? = null,
  val accessoryNamePattern: String? = null,
  val isLegacyModel: Boolean = false,
  val supportAutoSwitchInterface: Boolean = false,
  val supportInputDevice: Boolean = false,
  val supportDisplay: Boolean = false,
  // ModelSpecRegistry's trailing value, accepted but not kept either.
  extra: Int? = null
) {
  /**
   * Passed as the receiver to the ListOps lookups in the port classes, such as
   * ListOps.findByDeviceModel(PrinterModel, ...).
   */
  companion object ModelCatalog {
    // The catalog under the names the lookups are handed it by.
    val key: ModelCatalog get() = this

    val printerKey: ModelCatalog get() = this

    val instance: ModelCatalog get() = this
  }
}
