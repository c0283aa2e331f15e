/*
 * A fixed lookup table describes each supported Star Micronics printer model and answers questions
 * about it. It records the display title, the device names that identify the model, the StarIO
 * emulation, the port settings, the paper size, the capability flags, the line width and the
 * printable area. Per-field accessors read one value from a model's ModelInfo entry and return a
 * fixed fallback when the model has no entry, which is always the case for NONE. getPrinterModel
 * turns a raw device name into a model, and printerModelFromTitle turns a display title back into
 * a model. The table is built once when the object is initialised and is never changed, so all
 * callers share read-only state.
 */
package com.talnerix.apps.erplyposwrappers.component.printers.star

import com.talnerix.apps.erplyposwrappers.component.printers.model.PaperSize
import com.starmicronics.starioextension.ICommandBuilder.PrintableAreaType
import com.starmicronics.starioextension.StarIoExt
import kotlin.jvm.JvmStatic

/**
 * Provide Star Micronics printer related information
 *
 */
object StarPrinters {
    const val SUPPORTED_TERMINAL_PRINTERS = "payment-posxml"

    /**
     * These are the port-type prefixes a port name can carry. getPrinterModel strips them with its
     * own regex instead of using these constants, so a change here does not reach that method.
     */
    const val TYPE_USB = "USB:"
    const val TYPE_ETHERNET = "TCP:"
    const val TYPE_BLUETOOTH = "BT:"

    /**
     * NONE is the "unresolved" result of the lookup methods and has no table entry. Passing it to
     * any accessor returns that accessor's fallback value.
     */
    enum class PrinterModel {
        NONE,
        MPOP,
        FVP10,
        TSP100,
        TSP650II,
        TSP700II,
        TSP800II,
        SP700,
        SM_S210I,
        SM_S220I,
        SM_S230I,
        SM_T300I_T300,
        SM_T400I,
        SM_L200,
        BSC10,
        SM_S210I_STAR_PRNT,
        SM_S220I_STAR_PRNT,
        SM_S230I_STAR_PRNT,
        SM_T300I_T300_STAR_PRNT,
        SM_T400I_STAR_PRNT,
        SM_L300,
        MC_PRINT2,
        MC_PRINT3,
        TUP500
    }

    /**
     * modelNames holds the names a device reports, and getPrinterModel matches against them. A
     * model with an empty set can never be detected from a device name and can only be reached
     * through its enum or its title. defaultCharsPerLine is 0 for TSP100, which is also the only
     * entry that cannot print text receipts.
     */
    data class ModelInfo(
        val modelTitle: String,
        val modelNames: Set<String>,
        val emulation: StarIoExt.Emulation,
        val defaultPortSettings: String,
        val defaultPaperSize: PaperSize,
        val canPrintTextReceiptSample: Boolean,
        val canPrintUtf8EncodedText: Boolean,
        val canPrintRasterReceiptSample: Boolean,
        val canUseCashDrawer: Boolean,
        val canUseBarcodeReader: Boolean,
        val defaultCharsPerLine: Int,
        val defaultPrintableArea: PrintableAreaType
    )

    /**
     * hashMapOf builds a HashMap whose iteration order follows the hash codes of the enum keys,
     * not the order written below. Enum hash codes are identity-based, so that order can differ
     * between runs. The order affects which prefix match wins in getPrinterModel and the order of
     * the lists returned by allPrinterModels and modelsTitleList. If a key were repeated, the
     * later Pair would silently replace the earlier one.
     */
    private val mModelCapabilityMap = hashMapOf(
        Pair(PrinterModel.MPOP, ModelInfo(
            "mPOP",
            setOf("STAR mPOP-", "mPOP"),
            StarIoExt.Emulation.StarPRNT,
            "",
            PaperSize.PAPER_SIZE_TWO_INCH,
            true,
            true,
            true,
            true,
            true,
            36,
            PrintableAreaType.Standard
        )),
        Pair(PrinterModel.FVP10, ModelInfo(
            "FVP10",
            setOf("FVP10 (STR_T-001)", "Star FVP10"),
            StarIoExt.Emulation.StarLine,
            "",
            PaperSize.PAPER_SIZE_THREE_INCH,
            true,
            true,
            true,
            true,
            false,
            48,
            PrintableAreaType.Standard
        )),
        Pair(PrinterModel.TSP100, ModelInfo(
            "TSP100",
            setOf("TSP113", "TSP143", "TSP100-", "Star TSP113", "Star TSP143"),
            StarIoExt.Emulation.StarGraphic,
            "",
            PaperSize.PAPER_SIZE_THREE_INCH,
            false,
            false,
            true,
            true,
            false,
            0,
            PrintableAreaType.Standard
        )),
        Pair(PrinterModel.TSP650II, ModelInfo(
            "TSP650II",
            setOf("TSP654II (STR_T-001)", "TSP654 (STR_T-001)", "TSP651 (STR_T-001)"),
            StarIoExt.Emulation.StarLine,
            "",
            PaperSize.PAPER_SIZE_THREE_INCH,
            true,
            true,
            true,
            true,
            false,
            48,
            PrintableAreaType.Standard
        )),
        Pair(PrinterModel.TSP700II, ModelInfo(
            "TSP700II",
            setOf("TSP743II (STR_T-001)", "TSP743 (STR_T-001)"),
            StarIoExt.Emulation.StarLine,
            "",
            PaperSize.PAPER_SIZE_THREE_INCH,
            true,
            true,
            true,
            true,
            false,
            48,
            PrintableAreaType.Standard
        )),
        Pair(PrinterModel.TSP800II, ModelInfo(
            "TSP800II",
            setOf("TSP847II (STR_T-001)", "TSP847 (STR_T-001)"),
            StarIoExt.Emulation.StarLine,
            "",
            PaperSize.PAPER_SIZE_THREE_INCH,
            true,
            true,
            true,
            true,
            false,
            48,
            PrintableAreaType.Standard
        )),
        Pair(PrinterModel.SP700, ModelInfo(
            "SP700",
            setOf(
                "SP712 (STR-001)",
                "SP717 (STR-001)",
                "SP742 (STR-001)",
                "SP747 (STR-001)"
            ),
            StarIoExt.Emulation.StarDotImpact,
            "",
            PaperSize.PAPER_SIZE_DOT_THREE_INCH,
            true,
            true,
            false,
            true,
            false,
            42,
            PrintableAreaType.Standard
        )),
        Pair(PrinterModel.SM_S210I, ModelInfo(
            "SM_S210i",
            emptySet(),
            StarIoExt.Emulation.EscPosMobile,
            "mini",
            PaperSize.PAPER_SIZE_TWO_INCH,
            true,
            false,
            true,
            false,
            false,
            36,
            PrintableAreaType.Standard
        )),
        Pair(PrinterModel.SM_S220I, ModelInfo(
            "SM_S220i",
            emptySet(),
            StarIoExt.Emulation.EscPosMobile,
            "mini",
            PaperSize.PAPER_SIZE_TWO_INCH,
            true,
            false,
            true,
            false,
            false,
            36,
            PrintableAreaType.Standard
        )),
        Pair(PrinterModel.SM_S230I, ModelInfo(
            "SM_S230i",
            emptySet(),
            StarIoExt.Emulation.EscPosMobile,
            "mini",
            PaperSize.PAPER_SIZE_TWO_INCH,
            true,
            false,
            true,
            false,
            false,
            36,
            PrintableAreaType.Standard
        )),
        Pair(PrinterModel.SM_T300I_T300, ModelInfo(
            "SM-T300i/T300",
            emptySet(),
            StarIoExt.Emulation.EscPosMobile,
            "mini",
            PaperSize.PAPER_SIZE_THREE_INCH,
            true,
            false,
            true,
            false,
            false,
            48,
            PrintableAreaType.Standard
        )),
        Pair(PrinterModel.SM_T400I, ModelInfo(
            "SM_T400i",
            emptySet(),
            StarIoExt.Emulation.EscPosMobile,
            "mini",
            PaperSize.PAPER_SIZE_FOUR_INCH,
            true,
            false,
            true,
            false,
            false,
            69,
            PrintableAreaType.Standard
        )),
        Pair(PrinterModel.SM_L200, ModelInfo(
            "SM_L200",
            setOf("STAR L200", "STAR L204"),
            StarIoExt.Emulation.StarPRNT,
            "Portable",
            PaperSize.PAPER_SIZE_TWO_INCH,
            true,
            false,
            true,
            false,
            false,
            32,
            PrintableAreaType.Standard
        )),
        Pair(PrinterModel.BSC10, ModelInfo(
            "BSC10",
            setOf("BSC10", "Star BSC10"),
            StarIoExt.Emulation.EscPos,
            "escpos",
            PaperSize.PAPER_SIZE_ESCPOS_THREE_INCH,
            true,
            false,
            true,
            true,
            false,
            42,
            PrintableAreaType.Standard
        )),

        Pair(PrinterModel.SM_S210I_STAR_PRNT, ModelInfo(
            "SM-S210i StarPRNT",
            emptySet(),
            StarIoExt.Emulation.StarPRNT,
            "Portable",
            PaperSize.PAPER_SIZE_TWO_INCH,
            true,
            false,
            true,
            false,
            false,
            36,
            PrintableAreaType.Standard
        )),
        Pair(PrinterModel.SM_S220I_STAR_PRNT, ModelInfo(
            "SM-S220i StarPRNT",
            emptySet(),
            StarIoExt.Emulation.StarPRNT,
            "Portable",
            PaperSize.PAPER_SIZE_TWO_INCH,
            true,
            false,
            true,
            false,
            false,
            36,
            PrintableAreaType.Standard
        )),
        Pair(PrinterModel.SM_S230I_STAR_PRNT, ModelInfo(
            "SM-S230i StarPRNT",
            emptySet(),
            StarIoExt.Emulation.StarPRNT,
            "Portable",
            PaperSize.PAPER_SIZE_TWO_INCH,
            true,
            false,
            true,
            false,
            false,
            36,
            PrintableAreaType.Standard
        )),
        Pair(PrinterModel.SM_T300I_T300_STAR_PRNT, ModelInfo(
            "SM-T300i StarPRNT",
            emptySet(),
            StarIoExt.Emulation.StarPRNT,
            "Portable",
            PaperSize.PAPER_SIZE_THREE_INCH,
            true,
            false,
            true,
            false,
            false,
            48,
            PrintableAreaType.Standard
        )),
        Pair(PrinterModel.SM_T400I_STAR_PRNT, ModelInfo(
            "SM-T400i StarPRNT",
            emptySet(),
            StarIoExt.Emulation.StarPRNT,
            "Portable",
            PaperSize.PAPER_SIZE_FOUR_INCH,
            true,
            false,
            true,
            false,
            false,
            69,
            PrintableAreaType.Standard
        )),

        Pair(PrinterModel.SM_L300, ModelInfo(
            "SM-L300",
            setOf("STAR L300-", "STAR L304-"),
            StarIoExt.Emulation.StarPRNTL,
            "Portable",
            PaperSize.PAPER_SIZE_THREE_INCH,
            true,
            false,
            true,
            false,
            false,
            48,
            PrintableAreaType.Standard
        )),
        Pair(PrinterModel.MC_PRINT2, ModelInfo(
            "mC-Print2",
            setOf(
                "MCP20 (STR-001)",
                "MCP21 (STR-001)",
                "mC-Print2-",
                "mC-Print2"
            ),
            StarIoExt.Emulation.StarPRNT,
            "",
            PaperSize.PAPER_SIZE_TWO_INCH,
            true,
            true,
            true,
            true,
            true,
            32,
            PrintableAreaType.Standard
        )),
        Pair(PrinterModel.MC_PRINT3, ModelInfo(
            "mC-Print3",
            setOf("MCP31 (STR-001)", "mC-Print3-", "mC-Print3"),
            StarIoExt.Emulation.StarPRNT,
            "",
            PaperSize.PAPER_SIZE_THREE_INCH,
            true,
            true,
            true,
            true,
            true,
            48,
            PrintableAreaType.Standard
        )),
        Pair(PrinterModel.TUP500, ModelInfo(
            "TUP500",
            setOf("TUP592 (STR_T-001)", "TUP542 (STR_T-001)"),
            StarIoExt.Emulation.StarLine,
            "",
            PaperSize.PAPER_SIZE_THREE_INCH,
            true,
            false,
            true,
            false,
            false,
            48,
            PrintableAreaType.Standard
        ))
    )

    /**
     * The fallback "None" is not the title of any entry, so printerModelFromTitle("None") returns
     * NONE and the round trip stays consistent.
     */
    @JvmStatic
    fun modelTitle(model: PrinterModel): String {
        mModelCapabilityMap[model]?.let {
            return it.modelTitle
        }
        return "None"
    }

    /**
     * A model without an entry, such as NONE, yields Emulation.None instead of null.
     */
    @JvmStatic
    fun emulation(model: PrinterModel): StarIoExt.Emulation {
        mModelCapabilityMap[model]?.let {
            return it.emulation
        }
        return StarIoExt.Emulation.None
    }

    /**
     * An empty string comes back both for unknown models and for the many entries whose port
     * settings are "". Callers therefore cannot tell those two cases apart from this value.
     */
    @JvmStatic
    fun defaultPortSettings(model: PrinterModel): String {
        mModelCapabilityMap[model]?.let {
            return it.defaultPortSettings
        }
        return ""
    }

    /**
     * Unknown models fall back to three-inch paper. For example, defaultPaperSize(NONE) returns
     * PAPER_SIZE_THREE_INCH.
     */
    @JvmStatic
    fun defaultPaperSize(model: PrinterModel): PaperSize {
        mModelCapabilityMap[model]?.let {
            return it.defaultPaperSize
        }
        return PaperSize.PAPER_SIZE_THREE_INCH
    }

    /**
     * This reads the canPrintTextReceiptSample field and returns false when the model has no
     * entry.
     */
    @JvmStatic
    fun canPrintTextReceipt(model: PrinterModel): Boolean {
        return mModelCapabilityMap[model]?.canPrintTextReceiptSample ?: false
    }

    /**
     * UTF-8 text is true only for the mPOP, FVP10, TSP650II, TSP700II, TSP800II, SP700, mC-Print2
     * and mC-Print3 entries. It is false for every other entry and for unknown models.
     */
    @JvmStatic
    fun canPrintUtf8EncodedText(model: PrinterModel): Boolean {
        return mModelCapabilityMap[model]?.canPrintUtf8EncodedText ?: false
    }

    /**
     * This reads the canPrintRasterReceiptSample field. SP700 is the only entry with false, and
     * unknown models also give false.
     */
    @JvmStatic
    fun canPrintRasterReceipt(model: PrinterModel): Boolean {
        return mModelCapabilityMap[model]?.canPrintRasterReceiptSample ?: false
    }

    /**
     * A result of 0 arises both for unknown models and for TSP100. Code that uses this value as a
     * width or a divisor must handle 0.
     */
    @JvmStatic
    fun defaultCharsPerLine(model: PrinterModel): Int {
        return mModelCapabilityMap[model]?.defaultCharsPerLine ?: 0
    }

    /**
     * Every entry in the table stores Standard, and the fallback is also Standard, so this method
     * returns Standard for every model.
     */
    @JvmStatic
    fun defaultPrintableArea(model: PrinterModel): PrintableAreaType {
        mModelCapabilityMap[model]?.let {
            return it.defaultPrintableArea
        }
        return PrintableAreaType.Standard
    }

    /**
     * This is a linear, case-sensitive exact comparison with each entry's title. Titles are unique
     * in the table, so the map's iteration order cannot change the result. An unknown or empty
     * title returns NONE.
     */
    @JvmStatic
    fun printerModelFromTitle(title: String): PrinterModel {
        for ((model, info) in mModelCapabilityMap) {
            if (info.modelTitle == title) {
                return model
            }
        }
        return PrinterModel.NONE
    }

    /**
     * The ArrayList constructor copies the map's values, so adding to or removing from the
     * returned list leaves the table untouched. The order is the map's hash order.
     */
    @JvmStatic
    fun allPrinterModels(): ArrayList<ModelInfo> {
        return ArrayList(mModelCapabilityMap.values)
    }

    /**
     * This walks the same unchanged map as allPrinterModels, so index i in both lists refers to
     * the same model. It returns a fresh list on each call.
     */
    @JvmStatic
    fun modelsTitleList(): ArrayList<String> {
        val list = ArrayList<String>()
        for ((_, info) in mModelCapabilityMap) {
            list.add(info.modelTitle)
        }

        return list
    }

    /*
        Removes the port type prefixes (BT:, TCP:, USB:) from modelNameSrc, then looks for
        an exact model name match first and a model name prefix match second.
     */
    @JvmStatic
    fun getPrinterModel(modelNameSrc: String): PrinterModel {
        // The regex removes every prefix occurrence anywhere in the string, ignoring case, so both
        // "bt:" and "BT:" are stripped. For example, "TCP:TSP143IIILAN" becomes "TSP143IIILAN".
        val modelName = Regex("BT:|TCP:|USB:", RegexOption.IGNORE_CASE).replace(modelNameSrc, "")

        // The exact-match pass runs over every entry before any prefix test. An exact name
        // therefore wins even if another model's shorter name, visited earlier in hash order, is a
        // prefix of it.
        for ((model, info) in mModelCapabilityMap) {
            for (name in info.modelNames) {
                if (modelName == name) {
                    return model
                }
            }
        }

        // In the prefix pass, "TSP143IIILAN" fails every exact test but starts with "TSP143", so
        // it resolves to TSP100. If names from two models both prefix the input, the first one met
        // in hash order wins. Models with an empty modelNames set contribute nothing. No stored
        // name is empty, so an empty input matches nothing.
        for ((model, info) in mModelCapabilityMap) {
            for (name in info.modelNames) {
                if (modelName.startsWith(name)) {
                    return model
                }
            }
        }

        // This is reached when neither pass matches, including when the input is empty or consists
        // only of port prefixes.
        return PrinterModel.NONE
    }

    /**
     * Unlike the accessors above, this returns null when the model has no entry, which is always
     * true for NONE, instead of a fallback value.
     */
    @JvmStatic
    fun getModelInfo(model: PrinterModel): ModelInfo? {
        return mModelCapabilityMap[model]
    }
}
