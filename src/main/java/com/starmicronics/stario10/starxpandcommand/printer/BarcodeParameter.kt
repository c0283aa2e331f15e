/*
 * Content and symbology are required; the defaults are barDots 2, Level0, height 8.0 and printHri
 * false.
 */
package com.starmicronics.stario10.starxpandcommand.printer

class BarcodeParameter(var content: String, var symbology: BarcodeSymbology, var barDots: Int = 2, var barRatioLevel: BarcodeBarRatioLevel = BarcodeBarRatioLevel.Level0, var height: Double = 8.0, var printHri: Boolean = false)
