package app.printer.connect

import com.starmicronics.stario10.StarPrinterEmulation

/**
 * Describes one printer model: its emulation, the names and patterns used to match a device to it,
 * and which peripherals it has. Flags default to false.
 */
class PrinterModel(
  val emulation: StarPrinterEmulation,
  val name: String,
  val starXpandCommandParserModelName: String,
  val firmwareNamePattern: String,
  val serialPattern: String? = null,
  val macPattern: String? = null,
  // Accepted by the constructor but not kept.
  mPcbVersion: Int? = null,
  val printerName: String? = null,
  val printerDescription: String? = null,
  val hasPaperCutter: Boolean = false,
  val hasCashDrawer: Boolean = false,
  val hasDisplay: Boolean = false,
  val hasBuzzer: Boolean = false
) {
  /**
   * Passed as the receiver to the ListOps lookups in the port classes, such as
   * ListOps.findByDeviceModel(PrinterModel, ...).
   */
  companion object
}
