/*
 * Same five values as the printer's CharacterEncodingType, in the same order.
 */
package com.starmicronics.stario10.starxpandcommand.display

enum class CharacterEncodingType {
    Japanese,
    SimplifiedChinese,
    TraditionalChinese,
    Korean,
    CodePage
}
