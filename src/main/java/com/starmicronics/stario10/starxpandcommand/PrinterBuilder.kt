/*
 * Collects printer entries in one insertion-ordered map that starts with category "Printer". Every
 * action and style method passes that same map and its argument to the PrinterBaseBuilder function
 * of the same name, then returns this builder so calls chain. addPageMode adds the area style the
 * same way, then attaches a shallow copy of a page builder's map to a "contents" list that it
 * creates on first use.
 */
package com.starmicronics.stario10.starxpandcommand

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

/**
 * Builder of the "Printer" category of a document ([DocumentBuilder.addPrinter]). Each action and
 * style appends its entry through [PrinterBaseBuilder], as [PageModeBuilder] does.
 */
class PrinterBuilder {
    /**
     * Internal so other code in this module can pass or read it; as a LinkedHashMap, "category"
     * keeps first place in iteration even if that key is put again later.
     */
    internal val parameters: LinkedHashMap<String, Any> = linkedMapOf("category" to "Printer")

    /**
     * This builder does no checks itself; each method forwards to PrinterBaseBuilder, and apply
     * returns this same instance so calls can be chained.
     */
    fun actionCut(type: CutType): PrinterBuilder = apply { PrinterBaseBuilder.actionCut(parameters, type) }

    fun actionFeed(height: Double): PrinterBuilder = apply { PrinterBaseBuilder.actionFeed(parameters, height) }

    fun actionFeedLine(lines: Int): PrinterBuilder = apply { PrinterBaseBuilder.actionFeedLine(parameters, lines) }

    fun actionPrintBarcode(parameter: BarcodeParameter): PrinterBuilder = apply { PrinterBaseBuilder.actionPrintBarcode(parameters, parameter) }

    fun actionPrintImage(parameter: ImageParameter): PrinterBuilder = apply { PrinterBaseBuilder.actionPrintImage(parameters, parameter) }

    fun actionPrintLogo(parameter: LogoParameter): PrinterBuilder = apply { PrinterBaseBuilder.actionPrintLogo(parameters, parameter) }

    fun actionPrintPdf417(parameter: Pdf417Parameter): PrinterBuilder = apply { PrinterBaseBuilder.actionPrintPdf417(parameters, parameter) }

    fun actionPrintQRCode(parameter: QRCodeParameter): PrinterBuilder = apply { PrinterBaseBuilder.actionPrintQRCode(parameters, parameter) }

    /**
     * The text is passed on unchanged; this builder does no encoding or width handling.
     */
    fun actionPrintText(content: String): PrinterBuilder = apply { PrinterBaseBuilder.actionPrintText(parameters, content) }

    fun styleAlignment(position: Alignment): PrinterBuilder = apply { PrinterBaseBuilder.styleAlignment(parameters, position) }

    fun styleBold(enable: Boolean): PrinterBuilder = apply { PrinterBaseBuilder.styleBold(parameters, enable) }

    fun styleCharacterSpace(width: Double): PrinterBuilder = apply { PrinterBaseBuilder.styleCharacterSpace(parameters, width) }

    /**
     * The caller's list is passed by reference, without copying or checking it here.
     */
    fun styleCjkCharacterPriority(types: List<CjkCharacterType>): PrinterBuilder = apply { PrinterBaseBuilder.styleCjkCharacterPriority(parameters, types) }

    fun styleFont(type: FontType): PrinterBuilder = apply { PrinterBaseBuilder.styleFont(parameters, type) }

    fun styleHorizontalPositionBy(position: Double): PrinterBuilder = apply { PrinterBaseBuilder.styleHorizontalPositionBy(parameters, position) }

    fun styleHorizontalPositionTo(position: Double): PrinterBuilder = apply { PrinterBaseBuilder.styleHorizontalPositionTo(parameters, position) }

    fun styleHorizontalTabPositions(positions: List<Int>): PrinterBuilder = apply { PrinterBaseBuilder.styleHorizontalTabPositions(parameters, positions) }

    fun styleInternationalCharacter(type: InternationalCharacterType): PrinterBuilder = apply { PrinterBaseBuilder.styleInternationalCharacter(parameters, type) }

    fun styleInvert(enable: Boolean): PrinterBuilder = apply { PrinterBaseBuilder.styleInvert(parameters, enable) }

    fun styleLineSpace(height: Double): PrinterBuilder = apply { PrinterBaseBuilder.styleLineSpace(parameters, height) }

    fun styleMagnification(parameter: MagnificationParameter): PrinterBuilder = apply { PrinterBaseBuilder.styleMagnification(parameters, parameter) }

    fun styleSecondPriorityCharacterEncoding(type: CharacterEncodingType): PrinterBuilder = apply { PrinterBaseBuilder.styleSecondPriorityCharacterEncoding(parameters, type) }

    fun styleUnderLine(enable: Boolean): PrinterBuilder = apply { PrinterBaseBuilder.styleUnderLine(parameters, enable) }

    fun styleVerticalPositionBy(position: Double): PrinterBuilder = apply { PrinterBaseBuilder.styleVerticalPositionBy(parameters, position) }

    fun styleVerticalPositionTo(position: Double): PrinterBuilder = apply { PrinterBaseBuilder.styleVerticalPositionTo(parameters, position) }

    /**
     * Prints the page built by [builder] in the area [parameter] ([PageModeBuilder]'s constructor is
     * internal, so a page is made here): the area style, then the page's entries.
     */
    fun addPageMode(parameter: PageModeAreaParameter, builder: PageModeBuilder): PrinterBuilder {
        // The area goes in through the same PrinterBaseBuilder path as the other styles, before
        // the page's entries are attached.
        PrinterBaseBuilder.stylePageModeArea(parameters, parameter)
        // getOrPut makes the contents list on the first page and reuses it afterwards, so any
        // existing "contents" value must be a mutable list for the cast and add to work; toMap
        // adds a shallow copy, so entries added to the page builder after this call do not reach
        // this map, and two addPageMode calls leave contents holding two maps in call order.
        @Suppress("UNCHECKED_CAST")
        (parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>).add(builder.parameters.toMap())
        return this
    }
}
