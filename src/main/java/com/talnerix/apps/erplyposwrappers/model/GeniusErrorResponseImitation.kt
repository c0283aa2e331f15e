/*
 * Serializable record of three strings, bound to the JSON keys Status, ErrorMessage and
 * ResponseMessage.
 */
package com.talnerix.apps.erplyposwrappers.model

@kotlinx.serialization.Serializable
data class GeniusErrorResponseImitation(
    @kotlinx.serialization.SerialName("Status")
    val status: String = "",
    @kotlinx.serialization.SerialName("ErrorMessage")
    val errorMessage: String = "",
    @kotlinx.serialization.SerialName("ResponseMessage")
    val responseMessage: String = ""
)
