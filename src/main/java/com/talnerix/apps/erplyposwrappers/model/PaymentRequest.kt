/*
 * Carries one payment request as eleven string fields, all empty by default; eight can be
 * reassigned, three are fixed at construction.
 */
package com.talnerix.apps.erplyposwrappers.model

/**
 * Because every property has a default, any field may be missing when the request is decoded.
 */
@kotlinx.serialization.Serializable
data class PaymentRequest(
    var transactionType: String = "",
    var transactionId: String = "",
    var amount: String = "",
    var tenderType: String = "",
    var employeeID: String = "",
    var invoiceNumber: String = "",
    val customerID: String = "",
    val softwareName: String = "",
    val softwareVersion: String = "",
    var referenceNumber: String = "",
    var ecrRefNum: String = ""
)
