/*
 * Carries a mutable, serializable settings record whose every field has a default.
 */
package com.talnerix.apps.erplyposwrappers.model

import kotlinx.serialization.Serializable

/**
 * Because of the defaults, decoding still succeeds when the input leaves out any of these fields.
 */
@Serializable
data class PatchScriptConfig(
    var vendor: String = "",
    var model: String = "",
    var paperSize: Int = 0,
    var charsPerLine: Int = 0,
    var grayDepth: Int = 0,
    var pixelsPerLine: Int = 0,
    var supportsTextPrint: Boolean = true,
    var feed: String = "",
)
