/*
 * Two fonts, A and B, chosen through PrinterBuilder.styleFont.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class FontType {
    A,
    B
}
