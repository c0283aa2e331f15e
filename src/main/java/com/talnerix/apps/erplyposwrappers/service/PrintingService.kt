/*
 * Contract for a printing provider: provider selection, message handling, known button ids, a test
 * page, connecting a printer by model and port, and lifecycle hooks that default to no-ops.
 */
package com.talnerix.apps.erplyposwrappers.service

import com.talnerix.apps.erplyposwrappers.model.WrapperResponse
import com.talnerix.apps.erplyposwrappers.model.enums.PosToWrapperMessageType

interface PrintingService {

    fun setProvider(name: String)
    fun processPrinting(request: String, msgType: PosToWrapperMessageType): WrapperResponse?
    fun getKnownPrintingButtons() : Array<String>
    fun processTestPage()
    fun connectPrinter(model: String, portName: String, portSettings: String)
    fun disConnectPrinter()

    fun onInit() {}
    fun onFinish() {}
}
