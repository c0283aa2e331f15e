/*
 * Serializable envelope holding a request ID, a message type, a typed payload and raw native JSON.
 */
package com.talnerix.apps.erplyposwrappers.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every property has a default, so decoding succeeds when any key is missing.
 */
@Serializable
@SerialName("PosMessageGeneric")
data class PosMessageGeneric<T>(
    val requestID: String = "",
    val type: String = "",
    val payload: T? = null,
    val additionalNativeData: JsonElement? = null
) : PosMessageBase<T>()
