/*
 * Three cursor states, On, Blink and Off, in that order.
 */
package com.starmicronics.stario10.starxpandcommand.display

enum class CursorState {
    On,
    Blink,
    Off
}
