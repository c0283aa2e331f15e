/*
 * Drives a Bluetooth ESC/POS receipt printer on behalf of the POS web UI, which talks to it
 * through JSON messages. Incoming POS messages either open the cash drawer or ask for settings
 * fields; the fields go back to the web view as a PRINTING_CONFIG_SET_FIELDS message. For a print
 * event, the parser response is decoded and its HTML is rendered to a bitmap as wide as the paper.
 * The bitmap is then printed inside a transaction on a printer connected by its stored MAC
 * address. PrinterSetting is the shared state: the patch script config and the render width read
 * it, and updateCitizenLocalConfiguration overwrites it from a discovered printer.
 */
package com.talnerix.apps.erplyposwrappers.component.printers.citizen

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.util.Log
import androidx.annotation.VisibleForTesting
import com.norvazo.sdk.CitizenPrinterInfo
import com.norvazo.sdk.ESCPOSPrinter
import com.talnerix.apps.erplyposwrappers.R
import com.talnerix.apps.erplyposwrappers.component.printers.config.PrinterSetting
import com.talnerix.apps.erplyposwrappers.component.printers.model.PaperSize
import com.talnerix.apps.erplyposwrappers.di.Injector
import com.talnerix.apps.erplyposwrappers.model.PatchScriptConfig
import com.talnerix.apps.erplyposwrappers.model.PatchScriptParserResponse
import com.talnerix.apps.erplyposwrappers.model.PosMessageGeneric
import com.talnerix.apps.erplyposwrappers.model.PosWebUIComponentLIst
import com.talnerix.apps.erplyposwrappers.model.WrapperPrintingMessage
import com.talnerix.apps.erplyposwrappers.model.enums.PosToWrapperMessageType
import com.talnerix.apps.erplyposwrappers.model.enums.WrapperToPosMessageType
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper
import com.izettle.html2bitmap.Html2Bitmap
import com.izettle.html2bitmap.content.WebViewContent
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

class CitizenPrintNativeImpl @Inject constructor(
    private val context: Context,
    private val setting: PrinterSetting,
    private val webViewWrapper: WebViewWrapper
) : ConfigurableCitizenPrintNative {

    /**
     * Only two message types lead to any action; every other type is ignored.
     */
    override fun handleThroughStarSdk(payload: String, msgType: PosToWrapperMessageType) {
        when (msgType) {
            PosToWrapperMessageType.PRINTING_OPEN_CASH_DRAWER -> openCashDrawer()
            PosToWrapperMessageType.PRINTING_CONFIG_GET_FIELDS -> processFields()
            else -> Unit
        }
    }
    /**
     * Rebuilt from the current setting on each read; PaperSize.valueOf throws
     * IllegalArgumentException if paperSize does not name an enum constant. The vendor is the
     * fixed string "epson", whatever setting.printerVendor holds.
     */
    override val patchScriptConfig: PatchScriptConfig
        get() = PatchScriptConfig(
            vendor = "epson",
            model = setting.modelName ,
            paperSize = PaperSize.valueOf(setting.paperSize).inches,
            charsPerLine = setting.charactersPerLine,
            grayDepth = setting.greyDepth
        )
    /**
     * Produces a PRINTING_RECEIPT_PATCH_SCRIPT request: the test receipt JSON is the payload, and
     * the current patchScriptConfig travels as additionalNativeData. Both are encoded with the
     * skip-defaults Json instance.
     */
    override val testPageRequest: String
        get() {
            val json = Injector.get().jsonIgnoreUnknownKeysSkipDefaults()
            val type = PosToWrapperMessageType.PRINTING_RECEIPT_PATCH_SCRIPT.value
            val settings = json.encodeToJsonElement(
                PatchScriptConfig.serializer(),
                patchScriptConfig
            )

            val printingMessage = WrapperPrintingMessage(json.parseToJsonElement(getTestReceiptPayload()))

            val request = PosMessageGeneric(
                type = type,
                payload = printingMessage,
                additionalNativeData = settings
            )

            return json.encodeToString(request)
        }

    /**
     * Reads the raw test receipt resource whole as text and falls back to an empty string when the
     * resource is not found.
     */
    private fun getTestReceiptPayload(): String {
        val payload = try {
            context.resources.openRawResource(R.raw.test_receipt_star_sdk)
                .bufferedReader().use { it.readText() }
        } catch (e: Resources.NotFoundException) {
            ""
        }
        return payload
    }

    /**
     * runBlocking<Unit> gives the body the label used by the early return below and keeps the
     * function's type Unit; the caller blocks until the whole print job is done.
     */
    override fun onPrintEvent(bytes: ByteArray?) = runBlocking<Unit> {
        // Null or empty input is replaced by "[]" before decoding.
        val line = if (bytes != null && bytes.isNotEmpty()) {
            String(bytes, Charsets.UTF_8)
        } else {
            "[]"
        }
        val json = Injector.get().jsonIgnoreUnknownKeys()
        val response = json.decodeFromString<PatchScriptParserResponse>(line)
        // A fresh printer instance is used for each print event, and it is connected and
        // disconnected within this call.
        val printer = ESCPOSPrinter()
        val connectionResult = connectPrinter(printer)
        // On a non-zero result, connectPrinter has already logged the reason; nothing is printed
        // and disconnect is not called.
        if (connectionResult != 0) {
            return@runBlocking
        }
        Log.d(TAG, showMessage(connectionResult))
        // 11 starts the transaction, 12 ends and prints it
        printer.transactionPrint(11)
        val bitmap = processDocumentFromHtml(response.html)
        printer.printBitmap(
            bitmap,
            -11,
            1,
            33
        )
        printer.cutPaper(-4)
        // Only the result of closing the transaction is kept and logged; the return values of
        // printBitmap and cutPaper are not checked.
        val transactionResult = printer.transactionPrint(12)
        printer.disconnect()
        Log.d(TAG, showMessage(transactionResult))
    }

    /**
     * Renders the HTML in a WebView through Html2Bitmap, at a width equal to the dot width of the
     * configured paper size and with 150 percent text zoom. It returns null when the renderer
     * produces no bitmap.
     */
    @VisibleForTesting
    fun processDocumentFromHtml(html: String): Bitmap? {
        val bitmap = Html2Bitmap.Builder()
            .setContext(context)
            .setContent(WebViewContent.html(html))
            .setBitmapWidth(PaperSize.valueOf(setting.paperSize).dots)
            .setMeasureDelay(10)
            .setScreenshotDelay(10)
            .setStrictMode(true)
            .setTimeout(20L)
            .setTextZoom(150)
            .build()
            .bitmap
        if (bitmap == null) {
            Log.w(TAG, "Printing, bitmap is null, nothing to print")
            return null
        }
        return bitmap
    }

    /**
     * Uses the same connect, transaction start, action, transaction end and disconnect sequence as
     * onPrintEvent, with openDrawer as the action; the transaction result is logged both before
     * and after disconnecting.
     */
    private fun openCashDrawer() {
        val printer = ESCPOSPrinter()
        val connectionResult = connectPrinter(printer)
        if (connectionResult != 0) {
            return
        }
        Log.d(TAG, showMessage(connectionResult))
        printer.transactionPrint(11)
        printer.openDrawer(1, 1)
        val transactionResult = printer.transactionPrint(12)
        Log.d(TAG, showMessage(transactionResult))
        printer.disconnect()
        Log.d(TAG, showMessage(transactionResult))
    }

    /**
     * Connects over Bluetooth to setting.macAddress and returns the SDK result code, where 0 means
     * success; any other code is logged with its text from showMessage.
     */
    override fun connectPrinter(printer: ESCPOSPrinter): Int {
        // Declared as var so that the runBlocking lambda can assign the result.
        var connectionResult = 0
        runBlocking {
            val macAddress = setting.macAddress
            // interface type 1 is Bluetooth
            connectionResult = printer.connect(1, macAddress)
            Log.d(TAG, macAddress)
            if (connectionResult != 0) {
                Log.d(TAG, showMessage(connectionResult))
            }
        }
        return connectionResult
    }

    /**
     * Maps an interface prefix to a connect type: "BT:" gives 1, the value connectPrinter uses for
     * Bluetooth; "USB:" gives 3, and anything else gives 0.
     */
    fun getSelectedInterface(type: String): Int {
        return when (type) {
            "BT:" -> 1
            "USB:" -> 3
            else -> 0
        }
    }

    /**
     * Copies the discovered printer's device name and Bluetooth address into the setting and
     * resets the other fields. The paper size is forced to "PAPER_SIZE_TWO_INCH", which
     * PaperSize.valueOf later resolves, and charactersPerLine becomes 0, which flows into
     * patchScriptConfig.
     */
    fun updateCitizenLocalConfiguration(printer: CitizenPrinterInfo) {
        with(setting) {
            model = printer.deviceName
            modelName = printer.deviceName
            printableAreaType = ""
            emulation = ""
            portSettings = ""
            paperSize = "PAPER_SIZE_TWO_INCH"
            portName = ""
            macAddress = printer.bdAddress
            charactersPerLine = 0
            printerVendor = "epson"
        }
    }

    /**
     * Builds a header, a blank line and one button, all labelled from string resources, and posts
     * them to the web view.
     */
    private fun processFields() {
        val components = PosWebUIComponentLIst.Builder()
            .appendHeader(
                name = "settingsHeader",
                title = context.getString(R.string.pos_settings_header)
            )
            .appendEmptyLine()
            .appendButton(
                name = context.getString(R.string.pos_btn_settings_name),
                title = context.getString(R.string.pos_btn_settings_title)
            )
            .build()
        postUIComponentsToWeb(components)

    }

    /**
     * The message carries no additionalNativeData; it is encoded with the skip-defaults Json
     * instance and sent as a string through the web view.
     */
    private fun postUIComponentsToWeb(componentList: PosWebUIComponentLIst) {
        val json = Injector.get().jsonIgnoreUnknownKeysSkipDefaults()
        val type =
            WrapperToPosMessageType.PRINTING_CONFIG_SET_FIELDS.value
        webViewWrapper.postMessage(
            json.encodeToString(
                PosMessageGeneric(
                    type = type,
                    payload = componentList
                )
            )
        )
    }

    /**
     * Turns an SDK result code into log text; any code not listed falls to "The other error."
     */
    @VisibleForTesting
    fun showMessage(result: Int): String = when (result) {
        0 -> "The operation is success."
        1001 -> "The printer is already connected."
        1002 -> "The printer is not connected."
        1003 -> "Failed connection to the printer."
        1004 -> "Failed to check the support model after connecting to the device."
        1005 -> "Failed to check the printer status after connecting to the device."
        1101 -> "Unsupported operation with the Device, or an invalid parameter value was used."
        1102 -> "The printer is off-line."
        1103 -> "The file name does not exist."
        1104 -> "The Service cannot perform the requested procedure."
        1105 -> "The Service timed out waiting for a response from the printer."
        1106 -> "The printer cannot be found in the printer search."
        1201 -> "The cover of the printer opens."
        1202 -> "The printer is out of paper."
        1203 -> "The specified file is in an unsupported format."
        1204 -> "The specified bitmap is either too big."
        else -> "The other error."
    }

    /**
     * Maps a connect type to a search time: 0 gives 3, 1 or 2 give 10, and any other value gives
     * 0.
     */
    fun getSearchTime(connectType: Int): Int {
        return when (connectType) {
            0 -> 3
            1, 2 -> 10
            else -> 0
        }
    }

    companion object {
        private const val TAG = "CitizenPrintNativeImpl"
    }
}
