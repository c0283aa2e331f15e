/*
 * Four page-mode print directions, from BottomToTop through TopToBottom.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class PageModePrintDirection {
    BottomToTop,
    LeftToRight,
    RightToLeft,
    TopToBottom
}
