/*
 * Maps each supported Star printer model to one fixed PrinterModel record, built once when the
 * class is first initialized and then only read through the public static field. Each record pairs
 * an emulation with two display names, several name patterns written in regular-expression syntax,
 * an optional small integer, four flags and a final integer. The five TSP100-family entries use
 * StarGraphic emulation and the other ten use StarPRNT. A separate shared lock object sits beside
 * the map; no code shown uses the two together.
 */
package app.printer.connect;

import com.starmicronics.stario10.StarPrinterEmulation;
import com.starmicronics.stario10.StarPrinterModel;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Lookup table of the known printer models and their PrinterModel definitions.
 */
public final class ModelSpecRegistry {
    /**
     * Declares no fields or methods, so instances carry no state and can only be told apart by
     * identity.
     */
    public static final class ModelLock {
    }

    /**
     * One instance, created during class initialization, reachable by any code through this public
     * field; because the field is final, every reader sees the same object for the life of the
     * loaded class.
     */
    public static final ModelLock lock = new ModelLock();
    /**
     * Kotlin's mapOf keeps the pairs' order when iterating, so iteration runs from TSP100IIU_Plus
     * to SM_L300, and a repeated key would keep only the last value; here all 15 keys differ.
     * Looking up a model that is not listed, such as any other StarPrinterModel constant, returns
     * null rather than throwing. In the Java source each backslash is doubled, so
     * "^TSP100IIU\\+.*" becomes the pattern ^TSP100IIU\+.*, where the plus is a literal character;
     * it matches "TSP100IIU+" followed by anything. Likewise "^TSP1[0-9]{2}IIIW \\(STR_T-001\\)$"
     * matches the whole text "TSP143IIIW (STR_T-001)" and nothing after it.
     */
    public static final Map<StarPrinterModel, PrinterModel> models = MapsKt.mapOf(
            TuplesKt.to(
                    StarPrinterModel.TSP100IIU_Plus,
                    new PrinterModel(
                            StarPrinterEmulation.StarGraphic,
                            "TSP100IIU+",
                            "TSP100IIU+",
                            "^TSP100IIU\\+.*",
                            null,
                            null,
                            3,
                            "^Star TSP1[0-9]{2}IIU\\+",
                            null,
                            false,
                            false,
                            false,
                            false,
                            7984
                    )
            ),
            TuplesKt.to(
                    StarPrinterModel.TSP100IIIW,
                    new PrinterModel(
                            StarPrinterEmulation.StarGraphic,
                            "TSP100IIIW",
                            "TSP100IIIW",
                            "^TSP100IIIW.*",
                            "^TSP1[0-9]{2}IIIW \\(STR_T-001\\)$",
                            null,
                            null,
                            null,
                            null,
                            false,
                            false,
                            false,
                            false,
                            8160
                    )
            ),
            TuplesKt.to(
                    StarPrinterModel.TSP100IIILAN,
                    new PrinterModel(
                            StarPrinterEmulation.StarGraphic,
                            "TSP100IIILAN",
                            "TSP100IIILAN",
                            "^TSP100IIILAN.*",
                            "^TSP1[0-9]{2}IIILAN \\(STR_T-001\\)$",
                            null,
                            null,
                            null,
                            null,
                            false,
                            false,
                            false,
                            false,
                            8160
                    )
            ),
            TuplesKt.to(
                    StarPrinterModel.TSP100IIIBI,
                    new PrinterModel(
                            StarPrinterEmulation.StarGraphic,
                            "TSP100IIIBI",
                            "TSP100IIIBI",
                            "^TSP100IIIB.*",
                            null,
                            "^TSP100\\-.*",
                            null,
                            null,
                            null,
                            false,
                            false,
                            false,
                            false,
                            8144
                    )
            ),
            TuplesKt.to(
                    StarPrinterModel.TSP100IIIU,
                    new PrinterModel(
                            StarPrinterEmulation.StarGraphic,
                            "TSP100IIIU",
                            "TSP100IIIU",
                            "^TSP100IIIU.*",
                            null,
                            null,
                            3,
                            "^Star TSP1[0-9]{2}IIIU",
                            null,
                            false,
                            false,
                            false,
                            true,
                            3888
                    )
            ),
            TuplesKt.to(
                    StarPrinterModel.TSP100IV,
                    new PrinterModel(
                            StarPrinterEmulation.StarPRNT,
                            "TSP100IV",
                            "TSP100IV",
                            "^TSP100IV.*",
                            "^TSP1[0-9]{2}IV \\(STR-001\\)$",
                            null,
                            3,
                            "^Star TSP1[0-9]{2}IV.*",
                            "^Star TSP1[0-9]{2}IV.*",
                            false,
                            true,
                            true,
                            true,
                            544
                    )
            ),
            TuplesKt.to(
                    StarPrinterModel.mPOP,
                    new PrinterModel(
                            StarPrinterEmulation.StarPRNT,
                            "POP10",
                            "mPOP",
                            "^POP10.*",
                            null,
                            "^STAR mPOP\\-.*",
                            23,
                            "^mPOP",
                            null,
                            false,
                            false,
                            true,
                            true,
                            1808
                    )
            ),
            TuplesKt.to(
                    StarPrinterModel.mC_Print2,
                    new PrinterModel(
                            StarPrinterEmulation.StarPRNT,
                            "mC-Print2",
                            "mC_Print2",
                            "^mC-Print2.*",
                            "^MCP2[0-9] \\(STR-001\\)$",
                            "^mC-Print2\\-.*",
                            73,
                            "^mC-Print2.*",
                            null,
                            false,
                            true,
                            true,
                            true,
                            768
                    )
            ),
            TuplesKt.to(
                    StarPrinterModel.mC_Print3,
                    new PrinterModel(
                            StarPrinterEmulation.StarPRNT,
                            "mC-Print3",
                            "mC_Print3",
                            "^mC-Print3.*",
                            "^MCP3[0-9] \\(STR-001\\)$",
                            "^mC-Print3\\-.*",
                            71,
                            "^mC-Print3.*",
                            null,
                            false,
                            true,
                            true,
                            true,
                            768
                    )
            ),
            TuplesKt.to(
                    StarPrinterModel.SM_S210i,
                    new PrinterModel(
                            StarPrinterEmulation.StarPRNT,
                            "SM-S210i",
                            "SM_S210i",
                            "^SM-S21[0-9]I.*",
                            null,
                            null,
                            null,
                            null,
                            null,
                            false,
                            false,
                            false,
                            false,
                            8176
                    )
            ),
            TuplesKt.to(
                    StarPrinterModel.SM_T300,
                    new PrinterModel(
                            StarPrinterEmulation.StarPRNT,
                            "SM-T300",
                            "SM_T300",
                            "^SM-T30[0-9]Ver.*",
                            null,
                            null,
                            null,
                            null,
                            null,
                            false,
                            false,
                            false,
                            false,
                            8176
                    )
            ),
            TuplesKt.to(
                    StarPrinterModel.SM_T300i,
                    new PrinterModel(
                            StarPrinterEmulation.StarPRNT,
                            "SM-T300i",
                            "SM_T300i",
                            "^SM-T30[0-9]I.*",
                            null,
                            null,
                            null,
                            null,
                            null,
                            false,
                            false,
                            false,
                            false,
                            8176
                    )
            ),
            TuplesKt.to(
                    StarPrinterModel.SM_T400i,
                    new PrinterModel(
                            StarPrinterEmulation.StarPRNT,
                            "SM-T400i",
                            "SM_T400i",
                            "^SM-T40[0-9]I.*",
                            null,
                            null,
                            null,
                            null,
                            null,
                            false,
                            false,
                            false,
                            false,
                            8176
                    )
            ),
            TuplesKt.to(
                    StarPrinterModel.SM_L200,
                    new PrinterModel(
                            StarPrinterEmulation.StarPRNT,
                            "SM-L200",
                            "SM_L200",
                            "^SM-L20[0-9].*",
                            null,
                            "^STAR L20[0-9]\\-.*",
                            null,
                            null,
                            null,
                            false,
                            false,
                            false,
                            false,
                            8144
                    )
            ),
            TuplesKt.to(
                    StarPrinterModel.SM_L300,
                    new PrinterModel(
                            StarPrinterEmulation.StarPRNT,
                            "SM-L300",
                            "SM_L300",
                            "^SM-L30[0-9].*",
                            null,
                            "^STAR L30[0-9]\\-.*",
                            null,
                            null,
                            null,
                            false,
                            false,
                            false,
                            false,
                            8144
                    )
            )
    );
}
