/*
 * Holds printer configuration as properties, each delegated to stringPref or intPref from
 * SharedPreferenceConsumable with a storage key and a default, and getJson copies a subset of them
 * into a JSONObject. Enum-like values such as emulation and printableAreaType are kept as enum
 * constant names rather than enum objects.
 */
package com.talnerix.apps.erplyposwrappers.component.printers.config

import android.content.Context
import com.talnerix.apps.erplyposwrappers.R
import com.talnerix.apps.erplyposwrappers.config.SharedPreferenceConsumable
import com.starmicronics.starioextension.ICommandBuilder
import com.starmicronics.starioextension.StarIoExt
import org.json.JSONObject

class PrinterSetting(context: Context) : SharedPreferenceConsumable(context) {
    var model by stringPref("model", "NONE")
    /**
     * The value is stored under "starCharsPerLine" but written to JSON as "charsPerLine", so the
     * two key names must be kept apart when either side changes.
     */
    var charactersPerLine by intPref("starCharsPerLine", 0)
    var macAddress by stringPref("macAddress", "")
    var modelName by stringPref("modelName", "")
    var paperSize by stringPref("paperSize", "PAPER_SIZE_THREE_INCH")
    var portName by stringPref("portName", "")
    var portSettings by stringPref("portSettings", "")
    var emulation by stringPref("emulation", StarIoExt.Emulation.None.name)
    var printableAreaType by stringPref(
        "printableAreaType",
        ICommandBuilder.PrintableAreaType.Standard.name
    )
    /**
     * The default is read from a string resource and parsed with toInt when the object is built,
     * which throws NumberFormatException if that resource is not a plain integer.
     */
    var greyDepth by intPref(
        "greyDepth",
        context.getString(R.string.val_grey_depth_default).toInt()
    )
    var connectionType by stringPref("connectionType", "")
    var printingProvider by stringPref(
        "printingProvider",
        context.getString(R.string.printing_integration_name)
    )
    var printerVendor by stringPref("printerVendor", "")
    var printerBrand by stringPref("printerBrand", "")
    var targetEpson by stringPref("targetEpson", "")

    /**
     * Emulation, printableAreaType, connectionType and targetEpson are left out here, so those
     * settings never appear in the returned JSON.
     */
    override fun getJson(): JSONObject =
        JSONObject().apply {
            put("model", model)
            put("charsPerLine", charactersPerLine)
            put("macAddress", macAddress)
            put("modelName", modelName)
            put("paperSize", paperSize)
            put("portName", portName)
            put("portSettings", portSettings)
            put("greyDepth", greyDepth)
            put("printerBrand", printerBrand)
            put("printerVendor", printerVendor)
            put("printingProvider", printingProvider)
        }
}
