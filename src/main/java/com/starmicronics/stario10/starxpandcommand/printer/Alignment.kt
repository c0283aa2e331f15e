/*
 * Three positions; PrinterBuilder.styleAlignment passes one to PrinterBaseBuilder.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class Alignment {
    Left,
    Center,
    Right
}
