/*
 * Finds a reply that starts with ESC '#' '*' ',' and ends in 0x0A 0x00, and turns the text between
 * them into a model through parseModel. It stores the model name in commonModel. A reply is
 * Failure when its model has no name or its version text cannot be found.
 */
package app.printer.model

import android.util.Range
import app.printer.command.ReadCommands
import app.printer.detect.modelName
import app.printer.detect.detectModelWithFirmwareName as parseModel
import app.printer.connect.PrinterModel
import com.starmicronics.stario10.StarPrinterModel

class ModelParser : BasePrinter() {

    override val command = ReadCommands.ModelPatterns.bytes().toList()

    override fun execute(data: List<Byte>, length: Int): ParseResult {
        // Four header bytes plus the two terminator bytes.
        if (length < 6) return ParseResult(ParseState.Incomplete)

        var value: String? = null
        var startIndex = 0
        var endIndex = 0
        for (index in 0..(length - 6)) {
            if (data[index] == 0x1B.toByte() &&
                data[index + 1] == '#'.code.toByte() &&
                data[index + 2] == '*'.code.toByte() &&
                data[index + 3] == ','.code.toByte()) {
                startIndex = index + 4
                for (secondIndex in startIndex until length) {
                    if (data[secondIndex - 1] == 0x0A.toByte() &&
                        data[secondIndex] == 0x00.toByte()) {

                        value = String(data.toByteArray().copyOfRange(startIndex, secondIndex - 1), Charsets.US_ASCII)
                        endIndex = secondIndex - 2
                        break
                    }
                }
            }

            if (value != null) break
        }

        if (value == null) return ParseResult(ParseState.Incomplete)

        val model = PrinterModel.printerKey.parseModel(value)
        val name = model.modelName
        // For SP700 the version is the text after its first two characters. Other models need
        // exactly one "Ver", and the version is the text after it.
        val version = if (model == StarPrinterModel.SP700) {
                        value.substring(2)
                    } else {
                        val versionTexts = value.split("Ver")
                        if (versionTexts.size == 2) versionTexts[1] else null
                    }
        if (name == null || version == null) {
            return ParseResult(ParseState.Failure)
        }

        commonModel = name
        // endIndex is two before the 0x00, so the range ends just past it: a header at 0 and 0x00
        // at 21 give 0..22.
        return ParseResult(ParseState.Success, Range(startIndex - 4, endIndex + 3))
    }
}
