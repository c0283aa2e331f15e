/*
 * Holds a serializable parser response: a string list under the JSON key "prLines", plus an html
 * string.
 */
package com.talnerix.apps.erplyposwrappers.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails when either key is missing.
 */
@Serializable
data class PatchScriptParserResponse(
    @SerialName("prLines")
    val prLinesBase64: List<String>,
    val html: String
)
