/*
 * Fourteen character sets, Usa to Korea; the printer's enum adds seven more after these.
 */
package com.starmicronics.stario10.starxpandcommand.display

enum class InternationalCharacterType {
    Usa,
    France,
    Germany,
    UK,
    Denmark,
    Sweden,
    Italy,
    Spain,
    Japan,
    Norway,
    Denmark2,
    Spain2,
    LatinAmerica,
    Korea
}
