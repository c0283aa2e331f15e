/*
 * Declares the operations a Star printer bridge must offer beyond NativePrinter: a test-page
 * request, connecting printer and barcode reader, routing POS messages to the Star SDK, and
 * reporting patch-script settings.
 */
package com.talnerix.apps.erplyposwrappers.component.printers.star

import com.talnerix.apps.erplyposwrappers.model.PatchScriptConfig
import com.talnerix.apps.erplyposwrappers.model.enums.PosToWrapperMessageType
import contractsnative.NativePrinter

interface ConfigurableStarPrintNative : NativePrinter {

    fun getTestPageRequest(): String

    fun connectPrinter(model: StarPrinters.PrinterModel, portName: String, portSettings: String)

    fun disconnectPrinter()

    fun connectBarcode()

    fun disconnectBarcode()

    fun handleThroughStarSdk(payload: String, msgType: PosToWrapperMessageType)

    fun getPatchScriptConfig() : PatchScriptConfig
}
