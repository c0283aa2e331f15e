package com.starmicronics.stario10.starxpandcommand

import com.starmicronics.stario10.starxpandcommand.printer.BarcodeParameter
import com.starmicronics.stario10.starxpandcommand.printer.CharacterEncodingType
import com.starmicronics.stario10.starxpandcommand.printer.CjkCharacterType
import com.starmicronics.stario10.starxpandcommand.printer.FontType
import com.starmicronics.stario10.starxpandcommand.printer.ImageParameter
import com.starmicronics.stario10.starxpandcommand.printer.InternationalCharacterType
import com.starmicronics.stario10.starxpandcommand.printer.PageModePrintDirection
import com.starmicronics.stario10.starxpandcommand.printer.Pdf417Parameter
import com.starmicronics.stario10.starxpandcommand.printer.QRCodeParameter

/**
 * Builder class to configure Page mode prints.
 */
class PageModeBuilder internal constructor() {
    /**
     * A LinkedHashMap keeps keys in insertion order, so "category" always comes first and later
     * keys follow in the order they were first set. It starts with only "category" set to
     * "PageMode".
     */
    internal val parameters: LinkedHashMap<String, Any> = linkedMapOf("category" to "PageMode")

    /**
     * Prints barcode.
     */
    fun actionPrintBarcode(parameter: BarcodeParameter): PageModeBuilder {
        // Every action and style method delegates to PrinterBaseBuilder with this same map and
        // returns this, so calls can be chained and each call writes into one shared parameters
        // map.
        PrinterBaseBuilder.actionPrintBarcode(parameters, parameter)
        // Returning this lets callers chain further calls on the same page mode builder.
        return this
    }

    /**
     * Prints a image.
     */
    fun actionPrintImage(parameter: ImageParameter): PageModeBuilder {
        PrinterBaseBuilder.actionPrintImage(parameters, parameter)
        return this
    }

    /**
     * Prints PDF417.
     */
    fun actionPrintPdf417(parameter: Pdf417Parameter): PageModeBuilder {
        PrinterBaseBuilder.actionPrintPdf417(parameters, parameter)
        return this
    }

    /**
     * Prints QRCode.
     */
    fun actionPrintQRCode(parameter: QRCodeParameter): PageModeBuilder {
        PrinterBaseBuilder.actionPrintQRCode(parameters, parameter)
        return this
    }

    /**
     * Prints text.
     */
    fun actionPrintText(content: String): PageModeBuilder {
        PrinterBaseBuilder.actionPrintText(parameters, content)
        return this
    }

    /**
     * Adds the parameters of the given builder to the contents.
     */
    fun add(builder: PageModeBuilder): PageModeBuilder {
        // The "contents" list is created lazily on the first add, so a builder that never nests
        // another builder has no "contents" key at all.
        var contents = parameters["contents"]
        if (contents == null) {
            contents = mutableListOf<Map<String, Any>>()
            parameters["contents"] = contents
        }
        // The cast is unchecked; it holds only while "contents" is set by this method alone, since
        // a value of another type stored under that key would fail here with a ClassCastException.
        contents as MutableList<Map<String, Any>>
        // The nested builder is copied shallowly with toMap(), so later calls on it that add
        // top-level keys are not reflected here, but appending to its own "contents" list still
        // is, because that list object is shared.
        contents.add(builder.parameters.toMap())
        return this
    }

    /**
     * Sets bold printing on or off.
     */
    fun styleBold(enable: Boolean): PageModeBuilder {
        PrinterBaseBuilder.styleBold(parameters, enable)
        return this
    }

    /**
     * Set character space.
     */
    fun styleCharacterSpace(width: Double): PageModeBuilder {
        PrinterBaseBuilder.styleCharacterSpace(parameters, width)
        return this
    }

    /**
     * Sets CJK character type priority.
     */
    fun styleCjkCharacterPriority(types: List<CjkCharacterType>): PageModeBuilder {
        PrinterBaseBuilder.styleCjkCharacterPriority(parameters, types)
        return this
    }

    /**
     * Sets font type of text.
     */
    fun styleFont(type: FontType): PageModeBuilder {
        PrinterBaseBuilder.styleFont(parameters, type)
        return this
    }

    /**
     * Sets horizontal position by a specified dot/point value.
     */
    fun styleHorizontalPositionBy(position: Double): PageModeBuilder {
        PrinterBaseBuilder.styleHorizontalPositionBy(parameters, position)
        return this
    }

    /**
     * Sets horizontal position to a specified dot/point value.
     */
    fun styleHorizontalPositionTo(position: Double): PageModeBuilder {
        PrinterBaseBuilder.styleHorizontalPositionTo(parameters, position)
        return this
    }

    /**
     * Sets Horizontal tab positions.
     */
    fun styleHorizontalTabPositions(positions: List<Int>): PageModeBuilder {
        PrinterBaseBuilder.styleHorizontalTabPositions(parameters, positions)
        return this
    }

    /**
     * Sets international character type.
     */
    fun styleInternationalCharacter(type: InternationalCharacterType): PageModeBuilder {
        PrinterBaseBuilder.styleInternationalCharacter(parameters, type)
        return this
    }

    /**
     * Sets reverse printing on or off.
     */
    fun styleInvert(enable: Boolean): PageModeBuilder {
        PrinterBaseBuilder.styleInvert(parameters, enable)
        return this
    }

    /**
     * Sets line height.
     */
    fun styleLineSpace(height: Double): PageModeBuilder {
        PrinterBaseBuilder.styleLineSpace(parameters, height)
        return this
    }

    /**
     * Sets height and width of character.
     */
    fun styleMagnification(parameter: MagnificationParameter): PageModeBuilder {
        PrinterBaseBuilder.styleMagnification(parameters, parameter)
        return this
    }

    /**
     * Sets print direction of page mode.
     */
    fun stylePrintDirection(direction: PageModePrintDirection): PageModeBuilder {
        PrinterBaseBuilder.stylePrintDirection(parameters, direction)
        return this
    }

    /**
     * Set second priority character encoding.
     */
    fun styleSecondPriorityCharacterEncoding(type: CharacterEncodingType): PageModeBuilder {
        PrinterBaseBuilder.styleSecondPriorityCharacterEncoding(parameters, type)
        return this
    }

    /**
     * Sets under line printing on or off.
     */
    fun styleUnderLine(enable: Boolean): PageModeBuilder {
        PrinterBaseBuilder.styleUnderLine(parameters, enable)
        return this
    }

    /**
     * Sets vertical position by a specified dot/point value.
     */
    fun styleVerticalPositionBy(position: Double): PageModeBuilder {
        PrinterBaseBuilder.styleVerticalPositionBy(parameters, position)
        return this
    }

    /**
     * Sets vertical position to a specified dot/point value.
     */
    fun styleVerticalPositionTo(position: Double): PageModeBuilder {
        PrinterBaseBuilder.styleVerticalPositionTo(parameters, position)
        return this
    }
}
