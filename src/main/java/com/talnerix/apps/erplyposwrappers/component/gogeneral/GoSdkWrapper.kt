/*
 * Declares the calls into the native SDK bridge: picking payment and printing services, passing
 * POS messages, collecting logs and setting error-reporting tags.
 */
package com.talnerix.apps.erplyposwrappers.component.gogeneral

import contractsnative.NativePrinter

interface GoSdkWrapper {
    fun setPaymentService(name: String)
    fun setPrintingService(name: String, printNative: NativePrinter)
    fun handlePOSMessage(request: String): String
    fun collectLogs(clientCode: String)
    fun sentrySetTag(key: String, value: String)
    fun sentryFlush()
}
