/*
 * Converts a command string into printer bytes by handing it to a native parser, together with
 * emulation and model names fixed once at construction. An unknown emulation becomes an empty
 * string, and so does a model that ListOps gives no name for; both are passed to native code as
 * they are.
 */
package com.starmicronics.stario10.starxpandcommand

import app.printer.detect.ListOps
import com.starmicronics.stario10.StarPrinterEmulation
import com.starmicronics.stario10.StarPrinterModel

internal class StarXpandCommandParser(emulation: StarPrinterEmulation, model: StarPrinterModel) {

    private val emulationStr: String
    private val modelStr: String

    init {
        emulationStr = when (emulation) {
            StarPrinterEmulation.StarLine -> "StarLine"
            StarPrinterEmulation.StarDot -> "StarDot"
            StarPrinterEmulation.StarGraphic -> "StarGraphic"
            StarPrinterEmulation.StarPRNT -> "StarPRNT"
            StarPrinterEmulation.EscPos -> "EscPos"
            StarPrinterEmulation.EscPosMobile -> "EscPosMobile"
            StarPrinterEmulation.Unknown -> ""
        }

        modelStr = ListOps.getStarXpandCommandParserModelName(model) ?: ""
    }

    private external fun parseFromJni(command: String, emulation: String, model: String): ByteArray

    fun parse(command: String): List<Byte> {
        // The native library is loaded on every parse call, so that parseFromJni has an
        // implementation bound before it is called.
        System.loadLibrary("StarXpandCommandParser")

        return parseFromJni(command, emulationStr, modelStr).toList()
    }

}
