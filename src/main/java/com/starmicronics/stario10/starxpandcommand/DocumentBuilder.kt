package com.starmicronics.stario10.starxpandcommand

import android.util.Base64
import com.starmicronics.stario10.starxpandcommand.printer.BlackMarkParameter
import com.starmicronics.stario10.starxpandcommand.printer.HoldPrintParameter
import com.starmicronics.stario10.starxpandcommand.printer.LabelParameter

/**
 * A builder class responsible for creating documents that manage printing, buzzer, display, drawer,
 * melody speaker, and printer-related settings. This class helps in constructing structured
 * document commands.
 */
class DocumentBuilder {
    /**
     * A map storing key-value pairs representing document commands and their parameters.
     * Initially categorized under "Document".
     */
    internal val parameters: LinkedHashMap<String, Any> = linkedMapOf("category" to "Document")

    /**
     * Index at which the next setting is inserted, so settings stay ahead of other contents.
     */
    private var topContentsIndex: Int = 0

    /**
     * Adds a buzzer action to the document.
     * @param builder The [BuzzerBuilder] instance used to configure buzzer settings.
     * @return The modified [DocumentBuilder] instance.
     */
    fun addBuzzer(builder: BuzzerBuilder): DocumentBuilder {
        // Sub-builders are appended in the order added, after any settings.
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // toMap() copies only the top-level map, so the nested contents list is shared. Actions
        // added to the sub-builder later still show up here. A "contents" key the sub-builder
        // creates only after this call does not.
        contents += builder.parameters.toMap()

        return this
    }

    /**
     * Adds a display action to the document.
     * @param builder The [DisplayBuilder] instance used to configure display settings.
     * @return The modified [DocumentBuilder] instance.
     */
    fun addDisplay(builder: DisplayBuilder): DocumentBuilder {
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents += builder.parameters.toMap()

        return this
    }

    /**
     * Adds a drawer action to the document.
     * @param builder The [DrawerBuilder] instance used to configure drawer settings.
     * @return The modified [DocumentBuilder] instance.
     */
    fun addDrawer(builder: DrawerBuilder): DocumentBuilder {
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents += builder.parameters.toMap()

        return this
    }

    /**
     * Adds a melody speaker action to the document.
     * @param builder The [MelodySpeakerBuilder] instance used to configure melody speaker settings.
     * @return The modified [DocumentBuilder] instance.
     */
    fun addMelodySpeaker(builder: MelodySpeakerBuilder): DocumentBuilder {
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents += builder.parameters.toMap()

        return this
    }

    /**
     * Adds printer settings and actions to the document.
     * @param builder The [PrinterBuilder] instance used to configure printer settings.
     * @return The modified [DocumentBuilder] instance.
     */
    fun addPrinter(builder: PrinterBuilder): DocumentBuilder {
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents += builder.parameters.toMap()

        return this
    }

    /**
     * Adds raw data to the document, which is encoded in Base64 format.
     * This method is useful for sending direct binary data to the printer.
     * @param content The raw binary data as a list of bytes.
     * @return The modified [DocumentBuilder] instance.
     */
    fun addRaw(content: List<Byte>): DocumentBuilder {
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // NO_WRAP keeps the text on one line. An empty list encodes to an empty string.
        val encodedString = Base64.encodeToString(content.toByteArray(), Base64.NO_WRAP)
        contents += linkedMapOf(
            "method" to "Raw.Send",
            "parameter" to linkedMapOf("content" to encodedString)
        )

        return this
    }

    /**
     * Adds a black mark setting to the document, enabling or disabling the black mark detection feature.
     * @param parameter The [BlackMarkParameter] instance used to configure black mark settings.
     * @return The modified [DocumentBuilder] instance.
     */
    fun settingBlackMark(parameter: BlackMarkParameter): DocumentBuilder {
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // Settings are inserted at topContentsIndex instead of appended, so they stay ahead of all
        // other entries in their own call order. For example, addPrinter, settingTopMargin,
        // settingLabel gives [TopMargin, Label, Printer].
        contents.add(
            topContentsIndex,
            linkedMapOf(
                "method" to "Setting.BlackMark",
                "parameter" to linkedMapOf(
                    "enable" to parameter.enable,
                    "position" to StarXpandCommandParameterConverter.convert(parameter.position),
                )
            )
        )
        // The index only grows and entries are never removed, so it stays within the list size and
        // add(index, ...) stays valid.
        topContentsIndex++

        return this
    }

    /**
     * Adds hold print settings to the document, allowing printout holding.
     * @param parameter The [HoldPrintParameter] instance used to configure hold print settings.
     * @return The modified [DocumentBuilder] instance.
     */
    fun settingHoldPrint(parameter: HoldPrintParameter): DocumentBuilder {
        // Uses the same insertion index as the other settings, so hold print sits among them in
        // call order.
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents.add(
            topContentsIndex,
            linkedMapOf(
                "method" to "Setting.HoldPrint",
                "parameter" to linkedMapOf(
                    "enable" to parameter.enable,
                )
            )
        )
        topContentsIndex++

        return this
    }

    /**
     * Adds label settings to the document, allowing for label printing features.
     * @param parameter The [LabelParameter] instance used to configure label settings.
     * @return The modified [DocumentBuilder] instance.
     */
    fun settingLabel(parameter: LabelParameter): DocumentBuilder {
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents.add(
            topContentsIndex,
            linkedMapOf(
                "method" to "Setting.Label",
                "parameter" to linkedMapOf(
                    "enable" to parameter.enable,
                )
            )
        )
        topContentsIndex++

        return this
    }

    /**
     * Configures the printable area of the document by specifying the width.
     * @param width The width of the printable area.
     * @return The modified [DocumentBuilder] instance.
     */
    fun settingPrintableArea(width: Double): DocumentBuilder {
        // Width is passed as given. No range check is made here.
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents.add(
            topContentsIndex,
            linkedMapOf(
                "method" to "Setting.PrintableArea",
                "parameter" to linkedMapOf(
                    "width" to width,
                )
            )
        )
        topContentsIndex++

        return this
    }

    /**
     * Configures the top margin of the document.
     * @param height The height of the top margin.
     * @return The modified [DocumentBuilder] instance.
     */
    fun settingTopMargin(height: Double): DocumentBuilder {
        // Height is passed as given. No range check is made here.
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents.add(
            topContentsIndex,
            linkedMapOf(
                "method" to "Setting.TopMargin",
                "parameter" to linkedMapOf(
                    "height" to height,
                )
            )
        )
        topContentsIndex++

        return this
    }
}
