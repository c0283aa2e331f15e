/*
 * Tender types keyed by uppercase strings, which valueFrom matches case-insensitively.
 */
package com.talnerix.apps.erplyposwrappers.model.enums

enum class PaymentTenderType(val value: String) {
    ALL("ALL"), CREDIT("CREDIT"), DEBIT("DEBIT"), CHECK("CHECK"), GIFT("GIFT"), CASH("CASH");

    companion object {
        fun valueFrom(value: String): PaymentTenderType {
            for (type in values()) {
                if (value.equals(type.value, true)) {
                    return type
                }
            }

            // Any unmatched input, such as "cheque", falls back to CREDIT rather than ALL or an
            // exception.
            return CREDIT
        }
    }

}
