/*
 * Models a five-field string request for kotlinx.serialization, with each field's serialized key
 * taken from a companion constant.
 */
package com.talnerix.apps.erplyposwrappers.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to an empty string, so decoding input that lacks a key yields "" instead of
 * failing.
 */
@Serializable
data class GeniusMiniRequest(
    @SerialName(PN_ACTION)
    val action: String = "",
    @SerialName(PN_FORMAT)
    val format: String = "",
    @SerialName(PN_PAYMENT_TYPE)
    val paymentType: String = "",
    @SerialName(PN_TRANSPORT_KEY)
    val transportKey: String = "",
    @SerialName(PN_VALIDATION_KEY)
    val validationKey: String = ""
) {

    /**
     * Key names must be compile-time constants to appear as SerialName annotation arguments above.
     */
    companion object {
        const val PN_ACTION = "Action"
        const val PN_FORMAT = "Format"
        const val PN_PAYMENT_TYPE = "PaymentType"
        const val PN_TRANSPORT_KEY = "TransportKey"
        const val PN_VALIDATION_KEY = "ValidationKey"
        const val PN_RESULT_RECEIVER_ID = "ResultReceiverID"
        const val URI = "URI"

        const val ACTION_CANCEL = "cancel"
        const val ACTION_KEYED_ENTRY = "initiatekeyedentry"
        const val ACTION_STATUS = "status"
    }
}
