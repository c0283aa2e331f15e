/*
 * Serializable notification: message and type must be present when decoding, while both dismissal
 * flags default to true.
 */
package com.talnerix.apps.erplyposwrappers.model

import kotlinx.serialization.Serializable

@Serializable
data class PosNotification(
    val message: String,
    val type: String,
    val dismissible: Boolean = true,
    val selfDismiss: Boolean = true,
    val id: String = ""
)
