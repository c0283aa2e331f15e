/*
 * Holds one message string, with its serializer generated by the kotlinx.serialization plugin.
 */
package com.talnerix.apps.erplyposwrappers.model

import kotlinx.serialization.Serializable

@Serializable
data class PosPaymentEvent(
    val message: String
)
