/*
 * Four levels, L, M, Q and H; QRCodeParameter defaults to L.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class QRCodeLevel {
    L,
    M,
    Q,
    H
}
