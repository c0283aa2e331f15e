/*
 * Holds one code string, with its serializer generated by the kotlinx.serialization plugin.
 */
package com.talnerix.apps.erplyposwrappers.model

import kotlinx.serialization.Serializable

@Serializable
data class PosScanEvent(
    val code: String
)
