package com.talnerix.apps.erplyposwrappers.model.enums

/**
 * Outgoing message strings are carried in value. Unlike the other message enums this one has no
 * valueFrom lookup, and its strings are not all in the prefix:action form, so keep each value
 * exactly as written.
 */
enum class WrapperToPosMessageType(val value: String) {
    /**
     * Unknown
     */
    UNKNOWN("Unknown"),

    /**
     * Payment config setFields request
     */
    PAYMENT_CONFIG_SET_FIELDS("config:setFields"),

    /**
     * Payment cancelled message
     */
    PAYMENT_CANCELLED("payment:cancelled"),

    /**
     * Payment done message received when payment completed
     */
    PAYMENT_DONE("payment:done"),

    /**
     * Payment failed message. Received when payment failed
     */
    PAYMENT_FAILED("payment:failed"),

    /**
     * Payment status updated
     */
    PAYMENT_STATUS("payment:setMessage"),

    /**
     * Printing config setFields request
     */
    PRINTING_CONFIG_SET_FIELDS("config:setPrintingFields"),

    /**
     * Printing done message received when printing completed
     */
    PRINTING_DONE("printing:done"),

    /**
     * Printing render patch script
     */
    PRINTING_RENDER_PATCH_SCRIPT("renderPatchscript"),

    /**
     * Ask to do scan
     */
    SCAN_DO_SCAN("scan:doScan"),

    /**
     * Show error dialog in TALNERIX POS
     */
    GENERAL_SHOW_ERROR("general:showError");
}
