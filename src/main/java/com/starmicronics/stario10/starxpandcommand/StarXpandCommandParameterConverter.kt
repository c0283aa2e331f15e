/*
 * Turns option values into the string forms that the command output uses. Each enum overload looks
 * its value up in a map that is rebuilt on every call and names each listed constant after itself,
 * except the two channel overloads, which write No.1 and No.2. Numbers and Booleans become plain
 * text, and integer lists become one bracketed string. Strings and byte arrays are escaped so they
 * can sit inside a quoted JSON string, and CJK type lists become lists of names.
 */
package com.starmicronics.stario10.starxpandcommand

import com.starmicronics.stario10.starxpandcommand.buzzer.Channel
import com.starmicronics.stario10.starxpandcommand.display.CharacterEncodingType
import com.starmicronics.stario10.starxpandcommand.display.Contrast
import com.starmicronics.stario10.starxpandcommand.display.CursorState
import com.starmicronics.stario10.starxpandcommand.display.InternationalCharacterType
import com.starmicronics.stario10.starxpandcommand.melodyspeaker.SoundStorageArea
import com.starmicronics.stario10.starxpandcommand.printer.Alignment
import com.starmicronics.stario10.starxpandcommand.printer.BarcodeBarRatioLevel
import com.starmicronics.stario10.starxpandcommand.printer.BarcodeSymbology
import com.starmicronics.stario10.starxpandcommand.printer.BlackMarkPosition
import com.starmicronics.stario10.starxpandcommand.printer.CjkCharacterType
import com.starmicronics.stario10.starxpandcommand.printer.CutType
import com.starmicronics.stario10.starxpandcommand.printer.FontType
import com.starmicronics.stario10.starxpandcommand.printer.PageModePrintDirection
import com.starmicronics.stario10.starxpandcommand.printer.Pdf417Level
import com.starmicronics.stario10.starxpandcommand.printer.QRCodeLevel
import com.starmicronics.stario10.starxpandcommand.printer.QRCodeModel
import device.util.TextUtils

/**
 * Holds only companion functions, so callers use StarXpandCommandParameterConverter.convert(...)
 * without creating an instance. The argument's type picks the overload and so the mapping.
 */
internal class StarXpandCommandParameterConverter {
    companion object {
        /**
         * Uses Kotlin's Double.toString, so 1.5 becomes "1.5" and a whole value such as 2.0 keeps
         * its decimal point as "2.0".
         */
        fun convert(value: Double): String {
            return value.toString()
        }

        /**
         * An Int becomes its decimal text; for example, -3 becomes "-3".
         */
        fun convert(value: Int): String {
            return value.toString()
        }

        fun convert(value: Channel): String {
            // Both buzzer channels are written with a dot, as No.1 and No.2, unlike their constant
            // names.
            val dic = mapOf(
                Channel.No1 to "No.1",
                Channel.No2 to "No.2"
            )
            // A Channel constant without an entry in the map makes !! throw a NullPointerException
            // instead of returning a string; the same holds for every enum overload below.
            return dic[value]!!
        }

        /**
         * These are display encoding names. The printer overload with the same constant names is
         * the fully qualified one further down.
         */
        fun convert(value: CharacterEncodingType): String {
            val dic = mapOf(
                CharacterEncodingType.Japanese to "Japanese",
                CharacterEncodingType.SimplifiedChinese to "SimplifiedChinese",
                CharacterEncodingType.TraditionalChinese to "TraditionalChinese",
                CharacterEncodingType.Korean to "Korean",
                CharacterEncodingType.CodePage to "CodePage"
            )
            return dic[value]!!
        }

        /**
         * Each contrast step is written with its own constant name, from Plus3 through Default to
         * Minus3.
         */
        fun convert(value: Contrast): String {
            val dic = mapOf(
                Contrast.Plus3 to "Plus3",
                Contrast.Plus2 to "Plus2",
                Contrast.Plus1 to "Plus1",
                Contrast.Default to "Default",
                Contrast.Minus1 to "Minus1",
                Contrast.Minus2 to "Minus2",
                Contrast.Minus3 to "Minus3"
            )
            return dic[value]!!
        }

        fun convert(value: CursorState): String {
            val dic = mapOf(
                CursorState.On to "On",
                CursorState.Blink to "Blink",
                CursorState.Off to "Off"
            )
            return dic[value]!!
        }

        /**
         * The display variant has fourteen entries. The printer variant below adds Ireland,
         * Slovenia, Croatia, China, Vietnam, Arabic and Legal.
         */
        fun convert(value: InternationalCharacterType): String {
            val dic = mapOf(
                InternationalCharacterType.Usa to "Usa",
                InternationalCharacterType.France to "France",
                InternationalCharacterType.Germany to "Germany",
                InternationalCharacterType.UK to "UK",
                InternationalCharacterType.Denmark to "Denmark",
                InternationalCharacterType.Sweden to "Sweden",
                InternationalCharacterType.Italy to "Italy",
                InternationalCharacterType.Spain to "Spain",
                InternationalCharacterType.Japan to "Japan",
                InternationalCharacterType.Norway to "Norway",
                InternationalCharacterType.Denmark2 to "Denmark2",
                InternationalCharacterType.Spain2 to "Spain2",
                InternationalCharacterType.LatinAmerica to "LatinAmerica",
                InternationalCharacterType.Korea to "Korea"
            )
            return dic[value]!!
        }

        /**
         * The drawer Channel is written out in full because the simple name Channel already refers
         * to the imported buzzer type; its output strings match the buzzer ones.
         */
        fun convert(value: com.starmicronics.stario10.starxpandcommand.drawer.Channel): String {
            val dic = mapOf(
                com.starmicronics.stario10.starxpandcommand.drawer.Channel.No1 to "No.1",
                com.starmicronics.stario10.starxpandcommand.drawer.Channel.No2 to "No.2"
            )
            return dic[value]!!
        }

        fun convert(value: SoundStorageArea): String {
            val dic = mapOf(
                SoundStorageArea.Area1 to "Area1",
                SoundStorageArea.Area2 to "Area2"
            )
            return dic[value]!!
        }

        fun convert(value: Alignment): String {
            val dic = mapOf(
                Alignment.Left to "Left",
                Alignment.Center to "Center",
                Alignment.Right to "Right"
            )
            return dic[value]!!
        }

        fun convert(value: BarcodeBarRatioLevel): String {
            val dic = mapOf(
                BarcodeBarRatioLevel.LevelPlus1 to "LevelPlus1",
                BarcodeBarRatioLevel.Level0 to "Level0",
                BarcodeBarRatioLevel.LevelMinus1 to "LevelMinus1"
            )
            return dic[value]!!
        }

        /**
         * Jan8 and Ean8, and Jan13 and Ean13, are separate constants and keep separate output
         * names.
         */
        fun convert(value: BarcodeSymbology): String {
            val dic = mapOf(
                BarcodeSymbology.UpcE to "UpcE",
                BarcodeSymbology.UpcA to "UpcA",
                BarcodeSymbology.Jan8 to "Jan8",
                BarcodeSymbology.Ean8 to "Ean8",
                BarcodeSymbology.Jan13 to "Jan13",
                BarcodeSymbology.Ean13 to "Ean13",
                BarcodeSymbology.Code39 to "Code39",
                BarcodeSymbology.Itf to "Itf",
                BarcodeSymbology.Code128 to "Code128",
                BarcodeSymbology.Code93 to "Code93",
                BarcodeSymbology.NW7 to "NW7"
            )
            return dic[value]!!
        }

        fun convert(value: BlackMarkPosition): String {
            val dic = mapOf(
                BlackMarkPosition.Front to "Front",
                BlackMarkPosition.Back to "Back"
            )
            return dic[value]!!
        }

        /**
         * This is fully qualified for the same reason as the drawer channel: the simple name
         * belongs to the imported display CharacterEncodingType.
         */
        fun convert(value: com.starmicronics.stario10.starxpandcommand.printer.CharacterEncodingType): String {
            val dic = mapOf(
                com.starmicronics.stario10.starxpandcommand.printer.CharacterEncodingType.Japanese to "Japanese",
                com.starmicronics.stario10.starxpandcommand.printer.CharacterEncodingType.SimplifiedChinese to "SimplifiedChinese",
                com.starmicronics.stario10.starxpandcommand.printer.CharacterEncodingType.TraditionalChinese to "TraditionalChinese",
                com.starmicronics.stario10.starxpandcommand.printer.CharacterEncodingType.Korean to "Korean",
                com.starmicronics.stario10.starxpandcommand.printer.CharacterEncodingType.CodePage to "CodePage"
            )
            return dic[value]!!
        }

        fun convert(value: CutType): String {
            val dic = mapOf(
                CutType.Full to "Full",
                CutType.Partial to "Partial",
                CutType.FullDirect to "FullDirect",
                CutType.PartialDirect to "PartialDirect"
            )
            return dic[value]!!
        }

        fun convert(value: FontType): String {
            val dic = mapOf(
                FontType.A to "A",
                FontType.B to "B"
            )
            return dic[value]!!
        }

        /**
         * The printer international types are the fourteen display names plus seven more, each
         * written with its constant name.
         */
        fun convert(value: com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType): String {
            val dic = mapOf(
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Usa to "Usa",
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.France to "France",
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Germany to "Germany",
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.UK to "UK",
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Denmark to "Denmark",
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Sweden to "Sweden",
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Italy to "Italy",
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Spain to "Spain",
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Japan to "Japan",
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Norway to "Norway",
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Denmark2 to "Denmark2",
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Spain2 to "Spain2",
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.LatinAmerica to "LatinAmerica",
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Korea to "Korea",
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Ireland to "Ireland",
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Slovenia to "Slovenia",
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Croatia to "Croatia",
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.China to "China",
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Vietnam to "Vietnam",
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Arabic to "Arabic",
                com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType.Legal to "Legal"
            )
            return dic[value]!!
        }

        fun convert(value: PageModePrintDirection): String {
            val dic = mapOf(
                PageModePrintDirection.BottomToTop to "BottomToTop",
                PageModePrintDirection.LeftToRight to "LeftToRight",
                PageModePrintDirection.RightToLeft to "RightToLeft",
                PageModePrintDirection.TopToBottom to "TopToBottom"
            )
            return dic[value]!!
        }

        fun convert(value: Pdf417Level): String {
            val dic = mapOf(
                Pdf417Level.Ecc0 to "Ecc0",
                Pdf417Level.Ecc1 to "Ecc1",
                Pdf417Level.Ecc2 to "Ecc2",
                Pdf417Level.Ecc3 to "Ecc3",
                Pdf417Level.Ecc4 to "Ecc4",
                Pdf417Level.Ecc5 to "Ecc5",
                Pdf417Level.Ecc6 to "Ecc6",
                Pdf417Level.Ecc7 to "Ecc7",
                Pdf417Level.Ecc8 to "Ecc8"
            )
            return dic[value]!!
        }

        fun convert(value: QRCodeLevel): String {
            val dic = mapOf(
                QRCodeLevel.L to "L",
                QRCodeLevel.M to "M",
                QRCodeLevel.Q to "Q",
                QRCodeLevel.H to "H"
            )
            return dic[value]!!
        }

        fun convert(value: QRCodeModel): String {
            val dic = mapOf(
                QRCodeModel.Model1 to "Model1",
                QRCodeModel.Model2 to "Model2"
            )
            return dic[value]!!
        }

        // Escapes backslashes, line breaks, quotes and tabs for the JSON output.
        fun convert(value: String): String {
            // Each step works on the result of the one before it, so the order of the steps
            // matters.
            var progress = value

            // Backslashes are doubled first. If this ran after the quote step, the backslash added
            // before each quote would be doubled too, turning a"b into a\\"b instead of a\"b.
            progress = progress.replace("\\", "\\\\")
            progress = TextUtils.format(format = progress, "\\n")
            // For example, say "hi" becomes say \"hi\".
            progress = progress.replace("\"", "\\\"")
            // A real tab character becomes the two characters backslash and t.
            progress = progress.replace("\t", "\\t")

            return progress
        }

        /**
         * Delegates to the private generic overload, so [1, 2, 3] becomes "[1, 2, 3]" and an empty
         * list becomes "[]".
         */
        fun convert(values: List<Int>): String {
            return convert(values) { it.toString() }
        }

        /**
         * Gives the same text as value.toString(), through a lookup map like the enum overloads
         * use.
         */
        fun convert(value: Boolean): String {
            val dic = mapOf(
                true to "true",
                false to "false"
            )
            return dic[value]!!
        }

        /**
         * Unlike the Int list overload, this returns a list with one name per element in input
         * order rather than one joined string; an empty input gives an empty list.
         */
        fun convert(values: List<CjkCharacterType>): List<String> {
            return values.map {
                // The map is rebuilt for each element, and !! throws for a CjkCharacterType with
                // no entry.
                mapOf<CjkCharacterType, String>(
                    CjkCharacterType.Japanese to "Japanese",
                    CjkCharacterType.SimplifiedChinese to "SimplifiedChinese",
                    CjkCharacterType.TraditionalChinese to "TraditionalChinese",
                    CjkCharacterType.Korean to "Korean"
                )[it]!!
            }
        }

        // Bytes outside the printable ASCII range are written as \uXXXX escapes.
        fun convert(values: ByteArray): String {
            // Builds the text one byte at a time. Kotlin bytes are signed, so unsigned values 128
            // to 255 arrive as -128 to -1.
            var progress = ""
            for (value in values) {
                if (32 > value || 126 < value) {
                    progress += "\\u" + "%04X".format(value)
                } else if (92 == value.toInt()) {
                    progress += "\\\\"
                } else {
                    // Other values 32 to 126 map to the same ASCII character.
                    progress += Char(value.toInt())
                }
            }
            progress = progress.replace("\"", "\\\"")
            return progress
        }

        /**
         * Inside the lambda, convert is the function parameter, not this overload. Each element
         * goes through the passed transform, and the results are joined with ", " inside square
         * brackets.
         */
        private fun <T> convert(values: List<T>, convert: (T) -> String): String {
            return "[" + values.joinToString(", ") { convert(it) } + "]"
        }
    }
}
