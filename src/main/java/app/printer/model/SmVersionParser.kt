/*
 * Finds text that starts with "SM-" and ends in 0x0A 0x00, resolves it to a model through
 * parseModel, and stores the model name in commonModel. Unlike the header in ModelParser, the
 * "SM-" here is part of the decoded text.
 */
package app.printer.model

import android.util.Range
import app.printer.command.InitCommands
import app.printer.detect.modelName
import app.printer.detect.detectModelWithFirmwareName as parseModel
import app.printer.connect.PrinterModel

class SmVersionParser : BasePrinter() {

    override val command = InitCommands.FirmwarePatterns.bytes().toList()

    override fun execute(data: List<Byte>, length: Int): ParseResult {
        // "SM-" plus the two terminator bytes make five.
        if (length < 5) return ParseResult(ParseState.Incomplete)

        var value: String? = null
        var startIndex = 0
        var endIndex = 0
        for (index in 0..(length - 5)) {
            if (data[index] == 'S'.code.toByte() &&
                data[index + 1] == 'M'.code.toByte() &&
                data[index + 2] == '-'.code.toByte()) {
                startIndex = index
                for (secondIndex in index + 3 until length) {
                    if (data[secondIndex - 1] == 0x0A.toByte() &&
                        data[secondIndex] == 0x00.toByte()) {

                        value = String(data.toByteArray().copyOfRange(index, secondIndex - 1), Charsets.US_ASCII)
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
        val versionTexts = value.split("Ver")

        // The text must contain "Ver" exactly once. With none or several, version is null and the
        // result is Failure.
        val version = if (versionTexts.size == 2) versionTexts[1] else null
        if (name == null || version == null) {
            return ParseResult(ParseState.Failure)
        }

        commonModel = name
        // "SM-" at 2 and 0x00 at 15 give the range 2..16, from the 'S' through the 0x00.
        return ParseResult(ParseState.Success, Range(startIndex, endIndex + 3))
    }
}
