/*
 * The four CJK types; styleCjkCharacterPriority takes a list of them.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class CjkCharacterType {
    Japanese,
    SimplifiedChinese,
    TraditionalChinese,
    Korean
}
