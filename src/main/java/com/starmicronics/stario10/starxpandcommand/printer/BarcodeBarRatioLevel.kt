/*
 * Three ratio levels; BarcodeParameter defaults to Level0, the middle one.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class BarcodeBarRatioLevel {
    LevelPlus1,
    Level0,
    LevelMinus1
}
