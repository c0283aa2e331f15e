/*
 * Holds one serializable pair of string name and value.
 */
package com.talnerix.apps.erplyposwrappers.model

import kotlinx.serialization.Serializable

@Serializable
data class PosWebUIOptionItem(
    val name: String,
    val value: String
)
