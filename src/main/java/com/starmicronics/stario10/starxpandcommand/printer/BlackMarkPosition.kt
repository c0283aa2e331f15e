/*
 * Two positions, Front and Back; BlackMarkParameter defaults to Front.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class BlackMarkPosition {
    Front,
    Back
}
