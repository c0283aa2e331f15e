/*
 * Serializable print payload holding a raw JSON element and PNG data kept as a string.
 */
package com.talnerix.apps.erplyposwrappers.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/**
 * When a key is absent on decoding, the field falls back to JsonNull or an empty string.
 */
@Serializable
data class WrapperPrintingMessage (
    val patchScript: JsonElement = JsonNull,
    val pngData: String = ""
)
