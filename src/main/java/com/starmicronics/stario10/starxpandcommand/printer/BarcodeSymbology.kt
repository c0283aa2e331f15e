/*
 * Eleven symbologies; Jan8 and Ean8, and Jan13 and Ean13, are separate values.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class BarcodeSymbology {
    UpcE,
    UpcA,
    Jan8,
    Ean8,
    Jan13,
    Ean13,
    Code39,
    Itf,
    Code128,
    Code93,
    NW7
}
