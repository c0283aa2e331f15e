/*
 * Maps Epson printer models to a descriptor holding a display name, an integer model number and a
 * default paper size, and resolves a free-form model name string to that descriptor. A caller
 * holding a PrinterModel calls getModelInfo directly. A caller with only a reported name calls
 * getEpsonModelInfo, which picks the PrinterModel by substring matching and then does the same
 * table lookup. The table is private, built once when the object initialises, and only read
 * afterwards; the three string constants are connection-type prefixes kept alongside.
 */
package com.talnerix.apps.erplyposwrappers.component.printers.epson

import com.talnerix.apps.erplyposwrappers.component.printers.model.PaperSize

@Suppress("NestedBlockDepth")
object EpsonPrinters {

    /**
     * Prefix for USB printers
     */
    const val TYPE_USB = "USB:"

    /**
     * Prefix for Bluetooth printers
     */
    const val TYPE_BLUETOOTH = "BT:"

    /**
     * Prefix for Ethernet printers
     */
    const val TYPE_ETHERNET = "TCP:"

    /**
     * These constants are the keys of mModelCapabilityMap. A constant added without a matching row
     * makes getModelInfo return null for it. getEpsonModelInfo only reaches a new constant if a
     * new when branch is added for it.
     */
    enum class PrinterModel {
        TM_M10,
        TM_M30,
        TM_P20,
        TM_P60,
        TM_P60II,
        TM_P80,
        TM_T20,
        TM_T60,
        TM_T70,
        TM_T81,
        TM_T82,
        TM_T83,
        TM_T88,
        TM_T90,
        TM_T90KP,
        TM_U220,
        TM_U330,
        TM_L90,
        TM_H6000,
        TM_T83III,
        TM_T100,
        TM_M30II,
        TS_100,
        TM_M50,
        TM_T88VII,
        TM_L90LFC,
    }

    /**
     * Both lookups return this value object; as a data class it gets value-based equals, hashCode
     * and copy. modelNubmer comes from the table as written and does not track enum ordinals:
     * TM_M30II has ordinal 21 but number 22.
     */
    data class ModelInfo(
        val modelName: String,
        val modelNubmer: Int,
        val defaultPaperSize: PaperSize
    )

    /**
     * Each of the 26 PrinterModel constants has exactly one row here, and every row uses
     * PAPER_SIZE_THREE_INCH as its default. hashMapOf builds a mutable map, but nothing in this
     * object writes to it after initialisation.
     */
    private val mModelCapabilityMap = hashMapOf(
        PrinterModel.TM_M10 to ModelInfo("TM_M10", 0, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_M30 to ModelInfo("TM_M30", 1, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_P20 to ModelInfo("TM_P20", 2, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_P60 to ModelInfo("TM_P60", 3, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_P60II to ModelInfo("TM_P60II", 4, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_P80 to ModelInfo("TM_P80", 5, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_T20 to ModelInfo("TM_T20", 6, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_T60 to ModelInfo("TM_T60", 7, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_T70 to ModelInfo("TM_T70", 8, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_T81 to ModelInfo("TM_T81", 9, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_T82 to ModelInfo("TM_T82", 10, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_T83 to ModelInfo("TM_T83", 11, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_T88 to ModelInfo("TM_T88", 12, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_T90 to ModelInfo("TM_T90", 13, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_T90KP to ModelInfo("TM_T90KP", 14, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_U220 to ModelInfo("TM_U220", 15, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_U330 to ModelInfo("TM_U330", 16, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_L90 to ModelInfo("TM_L90", 17, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_H6000 to ModelInfo("TM_H6000", 18, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_T83III to ModelInfo("TM_T83III", 19, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_T100 to ModelInfo("TM_T100", 20, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_M30II to ModelInfo("TM_M30II", 22, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TS_100 to ModelInfo("TS_100", 23, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_M50 to ModelInfo("TM_M50", 24, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_T88VII to ModelInfo("TM_T88VII", 25, PaperSize.PAPER_SIZE_THREE_INCH),
        PrinterModel.TM_L90LFC to ModelInfo("TM_L90LFC", 26, PaperSize.PAPER_SIZE_THREE_INCH),
    )

    /**
     * Lets Java callers write EpsonPrinters.getModelInfo(...) without going through INSTANCE.
     */
    @JvmStatic
    public fun getModelInfo(model: PrinterModel): ModelInfo? {
        // With the current table this never yields null for a PrinterModel argument; null only
        // arises for a constant that has no row in mModelCapabilityMap.
        return mModelCapabilityMap.get(model)
    }

    /**
     * Tests the branches top to bottom and returns on the first substring hit, so branch order
     * decides the result when a name contains more than one key. Matching is case-sensitive
     * because ignoreCase is false: a name containing "TM-m10" matches, but one containing only
     * "TM-M10" does not.
     */
    public fun getEpsonModelInfo(modelName: String): ModelInfo? {
        // Longer model names are checked before the shorter names they start with
        when {
            modelName.contains("TM-m10", false) -> {
                return getModelInfo(PrinterModel.TM_M10)
            }

            modelName.contains("TM-m30", false) -> {
                return getModelInfo(PrinterModel.TM_M30)
            }

            modelName.contains("TM-P20", false) -> {
                return getModelInfo(PrinterModel.TM_P20)
            }

            // A name such as "TM-P60II" also contains "TM-P60", so this branch must come before
            // the TM-P60 test to return TM_P60II.
            modelName.contains("TM-P60II", false) -> {
                return getModelInfo(PrinterModel.TM_P60II)
            }

            modelName.contains("TM-P60", false) -> {
                return getModelInfo(PrinterModel.TM_P60)
            }

            modelName.contains("TM-P80", false) -> {
                return getModelInfo(PrinterModel.TM_P80)
            }

            modelName.contains("TM-T20", false) -> {
                return getModelInfo(PrinterModel.TM_T20)
            }

            modelName.contains("TM-T60", false) -> {
                return getModelInfo(PrinterModel.TM_T60)
            }

            modelName.contains("TM-T70", false) -> {
                return getModelInfo(PrinterModel.TM_T70)
            }

            modelName.contains("TM-T81", false) -> {
                return getModelInfo(PrinterModel.TM_T81)
            }

            modelName.contains("TM-T82", false) -> {
                return getModelInfo(PrinterModel.TM_T82)
            }

            // "TM-T83III" contains "TM-T83", so this test has to precede the plain TM-T83 branch
            // below.
            modelName.contains("TM-T83III", false) -> {
                return getModelInfo(PrinterModel.TM_T83III)
            }

            modelName.contains("TM-T83", false) -> {
                return getModelInfo(PrinterModel.TM_T83)
            }

            modelName.contains("TM-T88VII", false) -> {
                return getModelInfo(PrinterModel.TM_T88VII)
            }

            modelName.contains("TM-T88", false) -> {
                return getModelInfo(PrinterModel.TM_T88)
            }

            modelName.contains("TM-T90KP", false) -> {
                return getModelInfo(PrinterModel.TM_T90KP)
            }

            modelName.contains("TM-T90", false) -> {
                return getModelInfo(PrinterModel.TM_T90)
            }

            modelName.contains("TM-U220", false) -> {
                return getModelInfo(PrinterModel.TM_U220)
            }

            modelName.contains("TM-U330", false) -> {
                return getModelInfo(PrinterModel.TM_U330)
            }

            // "TM-L90LFC" also contains "TM-L90"; placed after the L90 branch, it would never be
            // reached.
            modelName.contains("TM-L90LFC", false) -> {
                return getModelInfo(PrinterModel.TM_L90LFC)
            }

            modelName.contains("TM-L90", false) -> {
                return getModelInfo(PrinterModel.TM_L90)
            }

            modelName.contains("TM-H6000", false) -> {
                return getModelInfo(PrinterModel.TM_H6000)
            }

            modelName.contains("TM-T100", false) -> {
                return getModelInfo(PrinterModel.TM_T100)
            }

            // This key uses an uppercase M, unlike the "TM-m30" key above. With case-sensitive
            // matching, a name written "TM-M30II" does not contain "TM-m30" and so reaches this
            // branch.
            modelName.contains("TM-M30II", false) -> {
                return getModelInfo(PrinterModel.TM_M30II)
            }

            modelName.contains("TS-100", false) -> {
                return getModelInfo(PrinterModel.TS_100)
            }

            // Lowercase m as in the TM-m10 and TM-m30 keys, so "TM-M50" written in uppercase does
            // not match here.
            modelName.contains("TM-m50", false) -> {
                return getModelInfo(PrinterModel.TM_M50)
            }

            else -> return null
        }
    }

}
