/*
 * Holds a mutable, serializable session key and client code, both empty strings until set.
 */
package com.talnerix.apps.erplyposwrappers.model

import kotlinx.serialization.Serializable

@Serializable
data class WrapperData(
    var sessionKey: String = "",
    var clientCode: String = "",
)
