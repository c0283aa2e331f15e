package com.starmicronics.stario10

/**
 * Command emulation of a printer. The order is the one the ordinal switches rely on: the four Star
 * emulations 0 to 3, EscPos 4, EscPosMobile 5, Unknown after them.
 */
enum class StarPrinterEmulation {
    /**
     * Reordering breaks the ordinal switches; add new emulations just before Unknown.
     */
    StarLine,
    StarDot,
    StarGraphic,
    StarPRNT,
    EscPos,
    EscPosMobile,
    Unknown
}
