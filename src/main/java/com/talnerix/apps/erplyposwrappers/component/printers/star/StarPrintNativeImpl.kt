/*
 * Connects POS web-view messages to a Star printer. Incoming message types go to field setup or
 * the cash drawer. Parsed print data arrives through the StarPrinterListener callback onPrintEvent
 * and is turned into a Star command document, and barcode scans are posted back to the web view as
 * JSON. connectPrinter must run first, because it creates the StarPrinter and registers this
 * object for its callbacks. Until then, drawer and barcode calls do nothing and onPrintEvent
 * throws.
 */
package com.talnerix.apps.erplyposwrappers.component.printers.star

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.util.Base64
import android.util.Log
import com.talnerix.apps.erplyposwrappers.R
import com.talnerix.apps.erplyposwrappers.component.printers.config.PrinterSetting
import com.talnerix.apps.erplyposwrappers.component.printers.model.PaperSize
import com.talnerix.apps.erplyposwrappers.di.Injector
import com.talnerix.apps.erplyposwrappers.model.PatchScriptConfig
import com.talnerix.apps.erplyposwrappers.model.PatchScriptParserResponse
import com.talnerix.apps.erplyposwrappers.model.PosMessageGeneric
import com.talnerix.apps.erplyposwrappers.model.PosScanEvent
import com.talnerix.apps.erplyposwrappers.model.PosWebUIComponentLIst
import com.talnerix.apps.erplyposwrappers.model.WrapperPrintingMessage
import com.talnerix.apps.erplyposwrappers.model.enums.PosToWrapperMessageType
import com.talnerix.apps.erplyposwrappers.model.enums.WrapperToPosMessageType
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper
import com.izettle.html2bitmap.Html2Bitmap
import com.izettle.html2bitmap.content.WebViewContent
import com.starmicronics.starioextension.ICommandBuilder
import javax.inject.Inject
import kotlinx.serialization.encodeToString

class StarPrintNativeImpl
@Inject constructor(
    private val context: Context,
    private val webViewWrapper: WebViewWrapper,
    private val setting: PrinterSetting
) : ConfigurableStarPrintNative, StarPrinterListener {

    companion object {
        private const val TAG = "StarPrintNativeImpl"
    }

    // Stays null until connectPrinter runs and becomes null again after disconnectPrinter. Every
    // use goes through a null check.
    private var starPrinter: StarPrinter? = null

    // Only two message types are handled here. All other types are silently ignored.
    override fun handleThroughStarSdk(payload: String, msgType: PosToWrapperMessageType) {
        when (msgType) {
            PosToWrapperMessageType.PRINTING_CONFIG_GET_FIELDS -> processFields()
            PosToWrapperMessageType.PRINTING_OPEN_CASH_DRAWER -> openCashDrawer()
            else -> {  }
        }
    }

    // Returns an empty string when the raw resource is missing, instead of throwing.
    private fun getTestReceiptPayload(): String {
        return try {
            context.resources.openRawResource(R.raw.test_receipt_star_sdk)
                .bufferedReader().use { it.readText() }
        } catch (e: Resources.NotFoundException) {
            ""
        }
    }

    // Wraps the bundled test receipt as a PRINTING_RECEIPT_PATCH_SCRIPT message, with the current
    // printer config as additionalNativeData. This gives it the same shape as a real print
    // request.
    override fun getTestPageRequest(): String {
        Log.d(TAG, "printing request start")
        val jsonFormat = Injector.get().jsonIgnoreUnknownKeysSkipDefaults()
        val result = PosMessageGeneric(
            type = PosToWrapperMessageType.PRINTING_RECEIPT_PATCH_SCRIPT.value,
            payload = WrapperPrintingMessage(patchScript = jsonFormat.parseToJsonElement(getTestReceiptPayload())),
            additionalNativeData = jsonFormat.encodeToJsonElement(PatchScriptConfig.serializer(), getPatchScriptConfig()),
        )
        Log.d(TAG, "printing request end")
        return jsonFormat.encodeToString(result)
    }

    //region Connection logic

    override fun connectPrinter(model: StarPrinters.PrinterModel, portName: String, portSettings: String) {
        // Registering as listener is what lets the printer call onPrintEvent and the barcode
        // callbacks on this object.
        starPrinter = StarPrinter(context, model, portName, portSettings)
        starPrinter?.addListener(this)
    }

    override fun disconnectPrinter() {
        // The listener is removed before the reference is dropped, so the old printer stops
        // calling back into this object.
        starPrinter?.removeListener(this)
        starPrinter = null
    }

    override fun connectBarcode(){
        starPrinter?.connectBarcode()
    }

    override fun disconnectBarcode(){
        starPrinter?.disconnectBarcode()
    }

    //endregion

    //region Printing logic

    override fun onPrintEvent(value: ByteArray?) {
        // Bytes are decoded as UTF-8. Null or empty input is replaced with the text "[]" before
        // decoding.
        val jsonString = if (value != null && !value.isEmpty()) {
            String(value)
        } else {
            "[]"
        }

        val output = Injector.get().jsonIgnoreUnknownKeys()
            .decodeFromString(PatchScriptParserResponse.serializer(), jsonString)

        // The local copy lets the null check smart-cast, which the mutable property would not
        // allow.
        val printer = starPrinter
        if (printer != null) {
            val commands = printer.commandBuilder()

            if (commands != null) {
                // Content goes between beginDocument and endDocument, and the partial cut with
                // feed is appended last so the cut follows the printed content.
                commands.beginDocument()

                Log.d("onPrintEvent", setting.model)

                // This is an exact string match. Only "TSP100" renders HTML to a bitmap, and every
                // other model sends the base64 command lines as raw bytes.
                if (setting.model == "TSP100") {
                    processDocumentFromHtml(commands, output.html)
                } else {
                    processDocumentFromCommands(commands, output.prLinesBase64)
                }

                commands.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed)
                commands.endDocument()

                starPrinter?.sendCommands(commands.commands)
            } else {
                throw Exception("Printer not connected")
            }
        } else {
            throw Exception("Printer not connected")
        }
    }
    //endregion

    //region Configuration logic

    override fun getPatchScriptConfig() : PatchScriptConfig = PatchScriptConfig(
        setting.printerVendor,
        setting.modelName,
        PaperSize.valueOf(setting.paperSize).inches,
        setting.charactersPerLine,
        setting.greyDepth
    )

    // Renders the HTML in a WebView at the paper's dot width, so the image matches the printable
    // width. If rendering yields no bitmap, only a log entry is written, and the document ends up
    // holding just the cut.
    private fun processDocumentFromHtml(commands: ICommandBuilder, html: String) {
        val bitmap = Html2Bitmap.Builder().apply {
            setContext(context)
            setContent(WebViewContent.html(html))
            setBitmapWidth(PaperSize.valueOf(setting.paperSize).dots)
            setMeasureDelay(10)
            setScreenshotDelay(10)
            setStrictMode(true)
            setTimeout(20L)
            setTextZoom(150)
        }.build().bitmap

        if (bitmap == null) {
            Log.w(TAG, "Printing, bitmap is null, nothing to print")
        } else {
            commands.appendBitmap(bitmap, false)
        }
    }

    // Each string is decoded with flag 0 (Base64.DEFAULT) and appended in list order. An empty
    // list adds no content.
    private fun processDocumentFromCommands(commands: ICommandBuilder, dataB64: List<String>) {
        dataB64.forEach { b64Data ->
            commands.appendRaw(Base64.decode(b64Data, 0))
        }
    }

    override fun onBarcodeReaderStatusChange(value: String) {
        Log.d(TAG, "Star Printer: $value")
    }

    // Each scanned code becomes a SCAN_DO_SCAN message, posted to the web view as JSON.
    override fun onBarcodeDataReceive(data: String) {
        val jsonFormat = Injector.get().jsonStable()

        val payload = jsonFormat.encodeToString(
            PosMessageGeneric<PosScanEvent>(
                type = WrapperToPosMessageType.SCAN_DO_SCAN.value,
                payload = PosScanEvent(
                    code = data
                )
            )
        )

        webViewWrapper.postMessage(payload)
    }

    private fun openCashDrawer() {
        starPrinter?.openCashDrawer()
    }

    // Builds a header, an empty line and a settings button from string resources. These are sent
    // as the PRINTING_CONFIG_SET_FIELDS reply to a PRINTING_CONFIG_GET_FIELDS request.
    private fun processFields() {
        val uiComponents = PosWebUIComponentLIst.Builder()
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
        postUIComponentsToWeb(uiComponents)
    }

    private fun postUIComponentsToWeb(componentList: PosWebUIComponentLIst) {

        val jsonFormat = Injector.get().jsonIgnoreUnknownKeysSkipDefaults()

        val requestData = jsonFormat.encodeToString(
            PosMessageGeneric(
                type = WrapperToPosMessageType.PRINTING_CONFIG_SET_FIELDS.value,
                payload = componentList
            )
        )

        webViewWrapper.postMessage(requestData)
    }

    //endregion
}
