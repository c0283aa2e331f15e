package com.starmicronics.stario10

/**
 * Printer models known to the model table (ModelSpecRegistry and SPEC_MAP), and Unknown.
 */
enum class StarPrinterModel {
    /**
     * Unknown stays last, outside the models the table describes; new models go before it.
     */
    TSP650II,
    TSP700II,
    TSP800II,
    TSP100IIU_Plus,
    TSP100IIIW,
    TSP100IIILAN,
    TSP100IIIBI,
    TSP100IIIU,
    TSP100IV,
    mPOP,
    mC_Print2,
    mC_Print3,
    SM_S210i,
    SM_S230i,
    SM_T300,
    SM_T300i,
    SM_T400i,
    SM_L200,
    SM_L300,
    SP700,
    Unknown
}
