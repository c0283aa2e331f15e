/*
 * Seven levels, from Plus3 down to Minus3, with Default in the middle.
 */
package com.starmicronics.stario10.starxpandcommand.display

enum class Contrast {
    Plus3,
    Plus2,
    Plus1,
    Default,
    Minus1,
    Minus2,
    Minus3
}
