/*
 * Holds a response text and an error text, both defaulting to empty strings.
 */
package com.talnerix.apps.erplyposwrappers.model

data class WrapperResponse(
    var response: String = "",
    var error: String = ""
)
