/*
 * Holds one serializable issueID string; its default lets decoding succeed when the field is
 * absent.
 */
package com.talnerix.apps.erplyposwrappers.model

import kotlinx.serialization.Serializable

@Serializable
data class PosSentryReport(
    val issueID: String = ""
)
