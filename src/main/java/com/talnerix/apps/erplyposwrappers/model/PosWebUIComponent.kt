/*
 * Holds one web UI component's name, type and title, with optional options, children, default
 * value and flags.
 */
package com.talnerix.apps.erplyposwrappers.model

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization decodes fields missing from input as null, since every nullable field
 * defaults to null.
 */
@Serializable
data class PosWebUIComponent(
    val name: String,
    val type: String,
    val title: String,
    val options: Set<PosWebUIOptionItem>? = null,
    val children: String? = null,
    val defaultValue: String? = null,
    val local: Boolean? = null,
    val disabled: Boolean? = null
)
