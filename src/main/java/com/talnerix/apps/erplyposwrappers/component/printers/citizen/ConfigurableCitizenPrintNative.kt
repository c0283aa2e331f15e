/*
 * Contract for the Citizen printer on top of NativePrinter: a Bluetooth connect call returning an
 * SDK result code, dispatch of POS messages, and the patch script config and test page request
 * built from settings.
 */
package com.talnerix.apps.erplyposwrappers.component.printers.citizen

import com.norvazo.sdk.ESCPOSPrinter
import com.talnerix.apps.erplyposwrappers.model.PatchScriptConfig
import com.talnerix.apps.erplyposwrappers.model.enums.PosToWrapperMessageType
import contractsnative.NativePrinter

interface ConfigurableCitizenPrintNative: NativePrinter {
    fun connectPrinter(printer: ESCPOSPrinter): Int

    fun handleThroughStarSdk(payload: String, msgType: PosToWrapperMessageType)

    val patchScriptConfig: PatchScriptConfig

    val testPageRequest: String
}
