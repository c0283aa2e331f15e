/*
 * Four CJK encodings plus CodePage; PrinterBuilder takes one as the second-priority encoding.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class CharacterEncodingType {
    Japanese,
    SimplifiedChinese,
    TraditionalChinese,
    Korean,
    CodePage
}
