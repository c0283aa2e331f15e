/*
 * Builds a printing job as a list of command entries inside a caller-owned parameters map, for
 * later serialization. Every function takes that same mutable map, creates its "contents" list on
 * first use with getOrPut, and appends one ordered map holding a "method" name and a "parameter"
 * map. Call order alone sets the order of entries, so styles and actions interleave exactly as the
 * caller issues them. Enum-like values and text go through StarXpandCommandParameterConverter,
 * while numbers, booleans and int lists are stored as given. Image printing also scales, pads,
 * binarizes and Base64-encodes a bitmap before appending its entry.
 */
package com.starmicronics.stario10.starxpandcommand

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Base64
import com.starmicronics.stario10.starxpandcommand.printer.Alignment
import com.starmicronics.stario10.starxpandcommand.printer.BarcodeParameter
import com.starmicronics.stario10.starxpandcommand.printer.CharacterEncodingType
import com.starmicronics.stario10.starxpandcommand.printer.CjkCharacterType
import com.starmicronics.stario10.starxpandcommand.printer.CutType
import com.starmicronics.stario10.starxpandcommand.printer.FontType
import com.starmicronics.stario10.starxpandcommand.printer.ImageParameter
import com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType
import com.starmicronics.stario10.starxpandcommand.printer.LogoParameter
import com.starmicronics.stario10.starxpandcommand.printer.PageModeAreaParameter
import com.starmicronics.stario10.starxpandcommand.printer.PageModePrintDirection
import com.starmicronics.stario10.starxpandcommand.printer.Pdf417Parameter
import com.starmicronics.stario10.starxpandcommand.printer.QRCodeParameter
import device.util.MonochromeBitmap as ImageBinarizer

/**
 * Holds no state of its own; all work is done by the stateless companion functions, which share
 * only the map passed into each call.
 */
class PrinterBaseBuilder {

    /**
     * Needed because "contents" is read back from a Map<String, Any> and cast to MutableList<Any>.
     * If a caller has already stored something under "contents" that is not a list, the cast
     * throws ClassCastException and nothing is appended.
     */
    @Suppress("UNCHECKED_CAST")
    companion object {

        /**
         * Scales the source bitmap to the requested width, keeping the aspect ratio, and pads the
         * width to a multiple of 8. For example, width 300 with a 600x400 image gives rate 0.5 and
         * height 200; 300 % 8 is 4, so the width becomes 304. A width of 0 or less returns at once
         * and appends nothing. The scaled height is truncated by toInt, so it must come out at
         * least 1, because createScaledBitmap rejects sizes that are not positive.
         */
        fun actionPrintImage(parameters: MutableMap<String, Any>, parameter: ImageParameter) {
            if (parameter.width <= 0) {
                return
            }

            var width: Int = parameter.width
            val rate: Double = (width.toDouble() / parameter.image.width.toDouble())
            var height: Int = (parameter.image.height.toDouble() * rate).toInt()

            var image: Bitmap = Bitmap.createScaledBitmap(parameter.image, width, height, true)

            // Pad the width up to a multiple of 8 dots
            if ((width % 8) != 0) {
                // Adds only the missing dots, so an already aligned width such as 304 never
                // reaches this branch and keeps its scaled bitmap unchanged.
                width += (8 - (width % 8))

                // A fresh ARGB_8888 bitmap starts fully transparent, and the scaled image is drawn
                // at the top-left corner. The extra columns on the right therefore stay
                // transparent, and the height is not changed by the padding.
                val canvasImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(canvasImage)
                canvas.drawBitmap(image, 0f, 0f, null)

                image = canvasImage
            }

            // The copy gives the binarizer a mutable ARGB_8888 bitmap of the final padded size,
            // separate from the scaled or canvas bitmap.
            val mutableImage: Bitmap = image.copy(Bitmap.Config.ARGB_8888, true)

            val binarizer = ImageBinarizer(mutableImage)
            // Picks exactly one conversion: diffusion when effectDiffusion is set, otherwise a
            // fixed threshold. The threshold value is used only in the else branch and has no
            // effect when diffusion is on.
            if (parameter.effectDiffusion) {
                binarizer.diffuse()
            } else {
                binarizer.binarize(parameter.threshold)
            }

            // The reported width is the padded width and the height is the scaled height, so both
            // match the bitmap the bytes came from. NO_WRAP keeps the Base64 text on one line, and
            // linkedMapOf keeps the key order source, width, height.
            val imageParameter = linkedMapOf("source" to Base64.encodeToString(binarizer.toByteArray(), Base64.NO_WRAP),
                    "width" to width,
                    "height" to height)

            // The entry is built in the same method/parameter shape as every other function here,
            // so the list holds one uniform structure.
            val imageCommand = linkedMapOf("method" to "Action.Print.Image", "parameter" to imageParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(imageCommand)
        }

        /**
         * The cut type is converted before storing, so the entry holds the converter's result
         * rather than the CutType value itself.
         */
        fun actionCut(parameters: MutableMap<String, Any>, type: CutType) {
            val cutParameter = linkedMapOf("type" to StarXpandCommandParameterConverter.convert(type))
            val cutCommand = linkedMapOf("method" to "Action.Cut", "parameter" to cutParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(cutCommand)
        }

        /**
         * Stores the feed distance as a raw Double under "height" with method Action.Feed.Unit.
         * Line counts go through actionFeedLine instead.
         */
        fun actionFeed(parameters: MutableMap<String, Any>, height: Double) {
            val feedParameter = linkedMapOf("height" to height)
            val feedCommand = linkedMapOf("method" to "Action.Feed.Unit", "parameter" to feedParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(feedCommand)
        }

        /**
         * The line count is stored unchecked as an Int, so zero or negative counts are appended as
         * they are.
         */
        fun actionFeedLine(parameters: MutableMap<String, Any>, lines: Int) {
            val feedParameter = linkedMapOf("lines" to lines)
            val feedCommand = linkedMapOf("method" to "Action.Feed.Line", "parameter" to feedParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(feedCommand)
        }

        /**
         * Content, symbology and bar ratio level are converted. Bar dots, height and the HRI flag
         * are copied raw under snake_case keys that the serialized entry must keep.
         */
        fun actionPrintBarcode(parameters: MutableMap<String, Any>, parameter: BarcodeParameter) {
            val barcodeParameter = linkedMapOf("content" to StarXpandCommandParameterConverter.convert(parameter.content),
                    "symbology" to StarXpandCommandParameterConverter.convert(parameter.symbology),
                    "bar_dots" to parameter.barDots,
                    "bar_ratio_level" to StarXpandCommandParameterConverter.convert(parameter.barRatioLevel),
                    "height" to parameter.height,
                    "print_hri" to parameter.printHri)
            val barcodeCommand = linkedMapOf("method" to "Action.Print.Barcode", "parameter" to barcodeParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(barcodeCommand)
        }

        /**
         * Carries only the converted key code. Which stored logo it selects depends on what is
         * registered under that code.
         */
        fun actionPrintLogo(parameters: MutableMap<String, Any>, parameter: LogoParameter) {
            val logoParameter = linkedMapOf("key_code" to StarXpandCommandParameterConverter.convert(parameter.keyCode))
            val logoCommand = linkedMapOf("method" to "Action.Print.Logo", "parameter" to logoParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(logoCommand)
        }

        /**
         * Content and level are converted, while column, line, module and aspect are placed as
         * given without range checks.
         */
        fun actionPrintPdf417(parameters: MutableMap<String, Any>, parameter: Pdf417Parameter) {
            val pdf417Parameter = linkedMapOf("content" to StarXpandCommandParameterConverter.convert(parameter.content),
                    "column" to parameter.column,
                    "line" to parameter.line,
                    "module" to parameter.module,
                    "aspect" to parameter.aspect,
                    "level" to StarXpandCommandParameterConverter.convert(parameter.level))
            val pdf417Command = linkedMapOf("method" to "Action.Print.Pdf417", "parameter" to pdf417Parameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(pdf417Command)
        }

        /**
         * Model, level and content are converted. Cell size is stored raw, so any size check is
         * left to whatever consumes the entry.
         */
        fun actionPrintQRCode(parameters: MutableMap<String, Any>, parameter: QRCodeParameter) {
            val qrCodeParameter = linkedMapOf("content" to StarXpandCommandParameterConverter.convert(parameter.content),
                    "model" to StarXpandCommandParameterConverter.convert(parameter.model),
                    "level" to StarXpandCommandParameterConverter.convert(parameter.level),
                    "cell_size" to parameter.cellSize)
            val qrCodeCommand = linkedMapOf("method" to "Action.Print.QRCode", "parameter" to qrCodeParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(qrCodeCommand)
        }

        /**
         * Text is converted as a whole. An empty string still appends an entry, because nothing
         * here checks the length.
         */
        fun actionPrintText(parameters: MutableMap<String, Any>, content: String) {
            val textParameter = linkedMapOf("content" to StarXpandCommandParameterConverter.convert(content))
            val textCommand = linkedMapOf("method" to "Action.Print.Text", "parameter" to textParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(textCommand)
        }

        /**
         * Alignment is just another entry in the same list, so its position relative to the text
         * and action entries is fixed purely by call order.
         */
        fun styleAlignment(parameters: MutableMap<String, Any>, position: Alignment) {
            val alignmentParameter = linkedMapOf("position" to StarXpandCommandParameterConverter.convert(position))
            val alignmentCommand = linkedMapOf("method" to "Style.Alignment", "parameter" to alignmentParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(alignmentCommand)
        }

        /**
         * The flag is stored as given. Turning bold off needs a second call with false, which
         * appends a separate entry.
         */
        fun styleBold(parameters: MutableMap<String, Any>, enable: Boolean) {
            val boldParameter = linkedMapOf("enable" to enable)
            val boldCommand = linkedMapOf("method" to "Style.Bold", "parameter" to boldParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(boldCommand)
        }

        /**
         * The spacing width is stored as a raw Double with no unit conversion or range check.
         */
        fun styleCharacterSpace(parameters: MutableMap<String, Any>, width: Double) {
            val characterSpaceParameter = linkedMapOf("width" to width)
            val characterSpaceCommand = linkedMapOf("method" to "Style.CharacterSpace", "parameter" to characterSpaceParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(characterSpaceCommand)
        }

        /**
         * The whole priority list is passed to the converter as one value, so the order of types
         * in the list is handed on to the converted result.
         */
        fun styleCjkCharacterPriority(parameters: MutableMap<String, Any>, types: List<CjkCharacterType>) {
            val cjkParameter = linkedMapOf("types" to StarXpandCommandParameterConverter.convert(types))
            val cjkCommand = linkedMapOf("method" to "Style.CjkCharacterPriority", "parameter" to cjkParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(cjkCommand)
        }

        /**
         * Stores only the converted font type; it does not change any earlier entries.
         */
        fun styleFont(parameters: MutableMap<String, Any>, type: FontType) {
            val fontParameter = linkedMapOf("type" to StarXpandCommandParameterConverter.convert(type))
            val fontCommand = linkedMapOf("method" to "Style.Font", "parameter" to fontParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(fontCommand)
        }

        /**
         * Appends a relative horizontal move under "position". It differs from
         * styleHorizontalPositionTo only in the method name, not in the parameter layout.
         */
        fun styleHorizontalPositionBy(parameters: MutableMap<String, Any>,
                                      position: Double) {
            val horizontalPositionByParameter = linkedMapOf("position" to position)
            val horizontalPositionByCommand = linkedMapOf("method" to "Style.HorizontalPositionBy", "parameter" to horizontalPositionByParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(horizontalPositionByCommand)
        }

        /**
         * Appends an absolute horizontal position with the same "position" key and raw Double
         * value as the relative variant.
         */
        fun styleHorizontalPositionTo(parameters: MutableMap<String, Any>,
                                      position: Double) {
            val horizontalPositionToParameter = linkedMapOf("position" to position)
            val horizontalPositionToCommand = linkedMapOf("method" to "Style.HorizontalPositionTo", "parameter" to horizontalPositionToParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(horizontalPositionToCommand)
        }

        /**
         * The positions list object itself is put into the map, so if the caller changes that list
         * later, the change shows in this entry until it is serialized.
         */
        fun styleHorizontalTabPositions(parameters: MutableMap<String, Any>, positions: List<Int>) {
            val horizontalTabPositionsParameter = linkedMapOf("positions" to positions)
            val horizontalTabPositionsCommand = linkedMapOf("method" to "Style.HorizontalTabPositions", "parameter" to horizontalTabPositionsParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(horizontalTabPositionsCommand)
        }

        /**
         * The international character type is converted before being stored under "type".
         */
        fun styleInternationalCharacter(parameters: MutableMap<String, Any>, type: InternationalCharacterType) {
            val internationalCharacterParameter = linkedMapOf("type" to StarXpandCommandParameterConverter.convert(type))
            val internationalCharacterCommand = linkedMapOf("method" to "Style.InternationalCharacter", "parameter" to internationalCharacterParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(internationalCharacterCommand)
        }

        /**
         * The flag is stored as given; like bold, disabling it takes its own later entry.
         */
        fun styleInvert(parameters: MutableMap<String, Any>, enable: Boolean) {
            val invertParameter = linkedMapOf("enable" to enable)
            val invertCommand = linkedMapOf("method" to "Style.Invert", "parameter" to invertParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(invertCommand)
        }

        /**
         * The line spacing height is stored as a raw Double under "height".
         */
        fun styleLineSpace(parameters: MutableMap<String, Any>, height: Double) {
            val lineSpaceParameter = linkedMapOf("height" to height)
            val lineSpaceCommand = linkedMapOf("method" to "Style.LineSpace", "parameter" to lineSpaceParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(lineSpaceCommand)
        }

        /**
         * Width and height are copied from the magnification parameter into one entry, so both
         * factors are always sent together.
         */
        fun styleMagnification(parameters: MutableMap<String, Any>, parameter: MagnificationParameter) {
            val magnificationParameter = linkedMapOf("width" to parameter.width,
                    "height" to parameter.height)
            val magnificationCommand = linkedMapOf("method" to "Style.Magnification", "parameter" to magnificationParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(magnificationCommand)
        }

        /**
         * Copies x, y, width and height of the page mode area as given. No check is made that the
         * area is non-empty or inside any bounds.
         */
        fun stylePageModeArea(parameters: MutableMap<String, Any>, parameter: PageModeAreaParameter) {
            val pageModeAreaParameter = linkedMapOf("x" to parameter.x,
                    "y" to parameter.y,
                    "width" to parameter.width,
                    "height" to parameter.height)
            val pageModeAreaCommand = linkedMapOf("method" to "Style.PageMode.Area", "parameter" to pageModeAreaParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(pageModeAreaCommand)
        }

        /**
         * The direction value is converted and stored under "direction".
         */
        fun stylePrintDirection(parameters: MutableMap<String, Any>, direction: PageModePrintDirection) {
            val printDirectionParameter = linkedMapOf("direction" to StarXpandCommandParameterConverter.convert(direction))
            val printDirectionCommand = linkedMapOf("method" to "Style.PrintDirection", "parameter" to printDirectionParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(printDirectionCommand)
        }

        /**
         * The encoding type is converted. The method name is written across two source lines but
         * is one string literal.
         */
        fun styleSecondPriorityCharacterEncoding(parameters: MutableMap<String, Any>,
                                                 type: CharacterEncodingType) {
            val secondPriorityCharacterEncodingParameter = linkedMapOf("type" to StarXpandCommandParameterConverter.convert(type))
            val secondPriorityCharacterEncodingCommand = linkedMapOf("method" to "Style.SecondPriorityCharacterEncoding",
                    "parameter" to secondPriorityCharacterEncodingParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(secondPriorityCharacterEncodingCommand)
        }

        /**
         * The method name is spelled "Style.UnderLine" with a capital L, and the consumer matches
         * entries by this exact string.
         */
        fun styleUnderLine(parameters: MutableMap<String, Any>, enable: Boolean) {
            val underlineParameter = linkedMapOf("enable" to enable)
            val underlineCommand = linkedMapOf("method" to "Style.UnderLine", "parameter" to underlineParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(underlineCommand)
        }

        /**
         * Appends a relative vertical move; the raw Double goes under "position", as in the
         * horizontal variants.
         */
        fun styleVerticalPositionBy(parameters: MutableMap<String, Any>,
                                    position: Double) {
            val verticalPositionByParameter = linkedMapOf("position" to position)
            val verticalPositionByCommand = linkedMapOf("method" to "Style.VerticalPositionBy", "parameter" to verticalPositionByParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(verticalPositionByCommand)
        }

        /**
         * Appends an absolute vertical position. Like every function above it, this adds an entry
         * without removing or replacing existing ones.
         */
        fun styleVerticalPositionTo(parameters: MutableMap<String, Any>,
                                    position: Double) {
            val verticalPositionToParameter = linkedMapOf("position" to position)
            val verticalPositionToCommand = linkedMapOf("method" to "Style.VerticalPositionTo", "parameter" to verticalPositionToParameter)

            (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>)
                    .add(verticalPositionToCommand)
        }
    }
}
