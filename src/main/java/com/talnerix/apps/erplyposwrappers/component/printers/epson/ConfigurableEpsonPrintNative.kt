/*
 * Extends NativePrinter with an Epson printer lifecycle driven by a target string, along with
 * suppliers of a test page and a patch script configuration and a handoff of typed payloads to the
 * Star SDK.
 */
package com.talnerix.apps.erplyposwrappers.component.printers.epson

import com.talnerix.apps.erplyposwrappers.model.PatchScriptConfig
import com.talnerix.apps.erplyposwrappers.model.enums.PosToWrapperMessageType
import contractsnative.NativePrinter

interface ConfigurableEpsonPrintNative : NativePrinter {
    fun connectPrinter(target: String): Boolean
    fun disconnectPrinter()
    fun finalizeObject()
    fun getTestPageRequest(): String
    fun getPatchScriptConfig(): PatchScriptConfig
    fun handleThroughStarSdk(payload: String, msgType: PosToWrapperMessageType)
}
