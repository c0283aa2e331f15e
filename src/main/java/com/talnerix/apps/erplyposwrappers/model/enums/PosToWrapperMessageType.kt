package com.talnerix.apps.erplyposwrappers.model.enums

/**
 * Each constant maps to the exact message string in value, which is what gets matched against
 * incoming text. Two strings must never share the same value, or valueFrom returns whichever is
 * declared first.
 */
enum class PosToWrapperMessageType(val value: String) {
    /**
     * Unknown
     */
    UNKNOWN("Unknown"),

    /**
     * Payment start message
     */
    PAYMENT_START("payment:start"),

    /**
     * Payment cancel message
     */
    PAYMENT_CANCEL("payment:cancel"),

    /**
     * Payment void or refund start
     */
    PAYMENT_RETURN("payment:startReturn"),

    /**
     * Payment finished message
     */
    PAYMENT_FINISHED("payment:finished"),

    /**
     * Message to support asking to press button
     */
    PAYMENT_PRESS_BUTTON("payment:pressButton"),

    /**
     * Payment config getFields request
     */
    PAYMENT_CONFIG_GET_FIELDS("config:getFields"),

    /**
     * Payment config message to set config data
     */
    PAYMENT_CONFIG_SET_CONFIG("config:setConfig"),

    /**
     * Printing receipt patch script
     */
    PRINTING_RECEIPT_PATCH_SCRIPT("printing:patchScript"),

    /**
     * Printing job open cash drawer command
     */
    PRINTING_OPEN_CASH_DRAWER("printing:openCashDrawer"),

    /**
     * Printing config getFields request
     */
    PRINTING_CONFIG_GET_FIELDS("config:getPrintingFields"),

    /**
     * Printing config message to set config data
     */
    PRINTING_CONFIG_SET_CONFIG("config:setPrintingConfig"),

    /**
     * Printing render patch script done message
     */
    PRINTING_RENDER_PATCH_SCRIPT_DONE("renderPatchScript:done"),

    /**
     * Message to support asking to press button
     */
    GENERAL_PRESS_BUTTON("config:pressButton"),

    /**
     * Report a sentry error
     */
    DEBUG_REPORT_SENTRY("debug:reportSentry");

    companion object {
        /**
         * Case-insensitive lookup by wire string, for example "PAYMENT:START" gives PAYMENT_START.
         * Any string that matches no entry, including an empty one, returns UNKNOWN rather than
         * throwing, so callers must handle UNKNOWN.
         */
        fun valueFrom(value: String): PosToWrapperMessageType {
            for (type in values()) {
                if (value.equals(type.value, true)) {
                    return type
                }
            }

            return UNKNOWN
        }
    }

}
