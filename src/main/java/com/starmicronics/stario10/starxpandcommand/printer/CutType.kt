/*
 * Four cut kinds: Full, Partial, and a Direct variant of each; passed to actionCut.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class CutType {
    Full,
    Partial,
    FullDirect,
    PartialDirect
}
