/*
 * Extends NativePrinter with Rongta hooks: routing POS messages, giving the patch-script printer
 * config, building a test page request and listing the button identifiers the printer knows.
 */
package com.talnerix.apps.erplyposwrappers.component.printers.rongta

import com.talnerix.apps.erplyposwrappers.model.PatchScriptConfig
import com.talnerix.apps.erplyposwrappers.model.enums.PosToWrapperMessageType

import contractsnative.NativePrinter

interface ConfigurableRongtaPrintNative : NativePrinter {
    fun handleThroughStarSdk(payload: String, msgType: PosToWrapperMessageType)

    fun getPatchScriptConfig(): PatchScriptConfig

    fun getTestPageRequest(): String

    fun getKnownPrinterButtons(): Array<String>
}
