/*
 * Lists transaction kinds with their string values. valueFrom resolves a string by checking each
 * value in declaration order and ignoring case.
 */
package com.talnerix.apps.erplyposwrappers.model.enums

enum class TransactionType(val value: String) {
    /**
     * Unknown
     */
    UNKNOWN("Unknown"),

    /**
     * Sale transaction
     */
    SALE("Sale"),

    /**
     * Void transaction
     */
    VOID("Void"),

    /**
     * Refund transaction
     */
    REFUND("Refund"),

    /**
     * Transaction status request
     */
    STATUS("TransactionStatus"),

    /**
     * Cancel message
     */
    CANCEL("Cancel");


    companion object {
        /**
         * Both "sale" and "SALE" give SALE. STATUS needs "TransactionStatus", not "status".
         */
        fun valueFrom(value: String): TransactionType {
            for (type in values()) {
                if (value.equals(type.value, true)) {
                    return type
                }
            }

            // Unrecognised strings become UNKNOWN instead of throwing as valueOf would.
            return UNKNOWN
        }
    }

}
