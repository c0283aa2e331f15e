/*
 * Contract for a payment provider: provider selection, message handling that may return no
 * response, known button ids, and lifecycle hooks that default to no-ops.
 */
package com.talnerix.apps.erplyposwrappers.service

import com.talnerix.apps.erplyposwrappers.model.WrapperResponse
import com.talnerix.apps.erplyposwrappers.model.enums.PosToWrapperMessageType

interface PaymentService {

    fun setProvider(name: String)
    fun processPayment(request: String, msgType: PosToWrapperMessageType): WrapperResponse?
    fun getKnownPaymentButtons(): Array<String>

    fun onInit() {}
    fun onFinish() {}
    fun updateConfiguration() {}
}
