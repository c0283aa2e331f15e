/*
 * Drives a Rongta thermal printer over classic Bluetooth for the POS web UI. A print event arrives
 * as JSON holding base64 ESC/POS lines. onPrintEvent decodes it and hands the lines to
 * connectBluetooth, which connects to the MAC address in setting, writes the bytes, then
 * disconnects. openCashDrawer feeds a single pulse command down the same path. Other methods
 * answer the web side: settings UI fields go out through webViewWrapper, and the test page request
 * wraps a bundled receipt with the config built from setting. The printer objects in the three
 * nullable fields are rebuilt on every connection, so concurrent calls would overwrite each
 * other's printer.
 */
package com.talnerix.apps.erplyposwrappers.component.printers.rongta

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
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
import com.talnerix.apps.erplyposwrappers.model.PosWebUIComponentLIst
import com.talnerix.apps.erplyposwrappers.model.WrapperPrintingMessage
import com.talnerix.apps.erplyposwrappers.model.enums.PosToWrapperMessageType
import com.talnerix.apps.erplyposwrappers.model.enums.WrapperToPosMessageType
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper
import com.izettle.html2bitmap.Html2Bitmap
import com.izettle.html2bitmap.content.WebViewContent
import com.rt.printerlibrary.bean.BluetoothEdrConfigBean
import com.rt.printerlibrary.cmd.EscFactory
import com.rt.printerlibrary.connect.PrinterInterface
import com.rt.printerlibrary.factory.connect.BluetoothFactory
import com.rt.printerlibrary.factory.printer.PrinterFactory
import com.rt.printerlibrary.factory.printer.ThermalPrinterFactory
import com.rt.printerlibrary.observer.PrinterObserver
import com.rt.printerlibrary.printer.RTPrinter

import javax.inject.Inject

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

class RongtaPrintNativeImpl @Inject constructor(
    private val context: Context,
    internal val setting: PrinterSetting,
    private val webViewWrapper: WebViewWrapper
) : ConfigurableRongtaPrintNative, CoroutineScope, PrinterObserver {

    companion object {
        private const val TAG = "RongtaPrintNativeImpl"
    }

    /**
     * These stay null until the first connectBluetooth call, and each later call replaces all
     * three.
     */
    private var printerFactory: PrinterFactory? = null
    private var printerInterface: PrinterInterface<*>? = null
    private var rtPrinter: RTPrinter<*>? = null

    /**
     * Logs the message at debug level, or an empty string if there is none, and logs the full
     * stack trace at error level.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, t ->
        Log.d(TAG, "ERROR! ${t.message ?: ""}")
        Log.e(TAG, "Exception occurred!", t)
    }

    /**
     * The scope runs on Dispatchers.IO with no Job of its own. The shown methods block their
     * caller through runBlocking and do not launch in this scope.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO

    /**
     * Only these two message types do any work. Every other type is ignored and sends no reply.
     */
    override fun handleThroughStarSdk(payload: String, msgType: PosToWrapperMessageType): Unit =
        when (msgType) {
            PosToWrapperMessageType.PRINTING_CONFIG_GET_FIELDS -> processFields()
            PosToWrapperMessageType.PRINTING_OPEN_CASH_DRAWER -> openCashDrawer()
            else -> Unit
        }

    /**
     * setting.paperSize holds an enum constant name, and valueOf throws IllegalArgumentException
     * for any other text. For example, "PAPER_SIZE_TWO_INCH" gives 2 inches.
     */
    override fun getPatchScriptConfig(): PatchScriptConfig {
        return PatchScriptConfig(
            "rongta",
            setting.modelName,
            PaperSize.valueOf(setting.paperSize).inches,
            setting.charactersPerLine,
            setting.greyDepth
        )
    }

    /**
     * Returns a JSON message typed PRINTING_RECEIPT_PATCH_SCRIPT. Its payload is the bundled test
     * receipt, and the printer config goes in additionalNativeData. Both are encoded with default
     * values skipped.
     */
    override fun getTestPageRequest(): String {
        val js = Injector.get().jsonIgnoreUnknownKeysSkipDefaults()
        val posMessage = runBlocking {
            val type = PosToWrapperMessageType.PRINTING_RECEIPT_PATCH_SCRIPT.value
            val printerConfig = js.encodeToJsonElement(PatchScriptConfig.serializer(), getPatchScriptConfig())
            PosMessageGeneric(
                type = type,
                payload = WrapperPrintingMessage(
                    js.parseToJsonElement(getTestReceiptPayload())
                ),
                additionalNativeData = printerConfig
            )
        }
        return js.encodeToString(
            PosMessageGeneric.serializer(WrapperPrintingMessage.serializer()),
            posMessage
        )

    }

    /**
     * If the raw resource is missing, this returns an empty string instead of throwing.
     */
    internal fun getTestReceiptPayload(): String {
        return try {
            context.resources.openRawResource(R.raw.test_receipt_star_sdk).bufferedReader()
                .use { it.readText() }
        } catch (e: Resources.NotFoundException) {
            ""
        }
    }

    override fun getKnownPrinterButtons() = arrayOf("Settings", "CancelBtn")

    /**
     * Blocks the calling thread from start to finish. Null or empty bytes become "[]", other bytes
     * become text in the platform charset, and unknown JSON keys are ignored while decoding.
     */
    override fun onPrintEvent(content: ByteArray?) {
        runBlocking {
            val printEvent = content?.let {
                if (it.isNotEmpty()) String(it)
                else "[]"
            } ?: "[]"
            val payloadObject: PatchScriptParserResponse = Injector.get()
                .jsonIgnoreUnknownKeys()
                .decodeFromString(PatchScriptParserResponse.serializer(), printEvent)

            val mac =
                setting.macAddress

            // getRemoteDevice throws IllegalArgumentException when the stored address is not a
            // valid MAC.
            val remoteDevice: BluetoothDevice =
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
            val bluetoothEdrConfigBean = BluetoothEdrConfigBean(remoteDevice)
            //delay for 600ms before connecting
            Thread.sleep(600)
            connectBluetooth(
                bluetoothEdrConfigBean,
                payloadObject.prLinesBase64
            )
        }
    }

    /**
     * Runs synchronously with fixed pauses between steps. There are seven 600 ms sleeps plus a
     * final 1000 ms, so 7 × 600 + 1000 = 5200 ms before the disconnect, not counting connect time.
     * Through onPrintEvent the total is 5800 ms.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun connectBluetooth(
        bluetoothEdrConfigBean: BluetoothEdrConfigBean,
        prLinesBase64: List<String>
    ) {
        printerFactory = ThermalPrinterFactory()
        rtPrinter = printerFactory!!.create()
        Thread.sleep(600)
        printerInterface = BluetoothFactory().create()
        Thread.sleep(600)
        (printerInterface as PrinterInterface<Any?>?)?.configObject = bluetoothEdrConfigBean
        Thread.sleep(600)
        rtPrinter?.setPrinterInterface(printerInterface)
        Thread.sleep(600)
        // A failed connect is printed and rethrown, so the write below is not attempted.
        try {
            (rtPrinter as RTPrinter<Any?>?)?.connect(bluetoothEdrConfigBean)
        } catch (exception: Exception) {
            exception.printStackTrace()
            throw exception
        }
        Thread.sleep(600)

        val cmd = EscFactory().create()
        Thread.sleep(600)

        // Each string is decoded with flag 0, which is Base64.DEFAULT, and appended in list order.
        // A malformed string throws IllegalArgumentException before anything is written.
        prLinesBase64.forEach {
            cmd.append(Base64.decode(it, 0))
        }
        Thread.sleep(600)

        // The 1000 ms pause after this asynchronous write is the only wait before the disconnect
        // below.
        rtPrinter!!.writeMsgAsync(cmd.getAppendCmds())

        Thread.sleep(1000)
        // The disconnect happens only when both the printer and its interface are set. Unlike
        // connect failures, errors here are only logged, not rethrown.
        if (rtPrinter != null) {
            if (rtPrinter!!.printerInterface != null) {
                try {
                    rtPrinter!!.disConnect()
                } catch (e: Exception) {
                    Log.d(TAG, "Exception")
                }
            }
        }

    }

    /**
     * Renders HTML to a bitmap whose width is the dots of the configured paper size, e.g.
     * PAPER_SIZE_THREE_INCH gives 576. It logs a warning and returns null when no bitmap is
     * produced.
     */
    private fun processDocumentFromHtml(html: String): Bitmap? {
        var bmp: Bitmap? = null
        bmp = Html2Bitmap.Builder().setContext(context)
            .setContent(WebViewContent.html(html))
            .setBitmapWidth(PaperSize.valueOf(setting.paperSize).dots)
            .setMeasureDelay(10)
            .setScreenshotDelay(10)
            .setStrictMode(true)
            .setTimeout(20)
            .setTextZoom(150)
            .build()
            .bitmap

        bmp ?: Log.w(TAG, "Printing, bitmap is null, nothing to print")
        return bmp
    }

    // create new configuration of the existing printer
    fun updateRongtaLocalConfiguration(device: BluetoothDevice) {
        // Fills setting from the paired device's name and address. The paper size resets to two
        // inch and charactersPerLine to 0, and the port, emulation and printable-area fields are
        // blanked.
        setting.model = device.name
        setting.modelName = device.name
        setting.printableAreaType = ""
        setting.emulation = ""
        setting.portSettings = ""
        setting.paperSize = "PAPER_SIZE_TWO_INCH"
        setting.portName = ""
        setting.macAddress = device.address
        setting.charactersPerLine = 0
        setting.printerVendor = "rongta"
    }

    /**
     * State 1 logs a success. Both branches of state 0 log the same interruption, and other states
     * are ignored.
     */
    override fun printerObserverCallback(printer: PrinterInterface<*>?, state: Int) {
        when (state) {
            1 -> {
                Log.d(TAG, "CONNECT_STATE_SUCCESS")
            }
            0 -> {
                if (printer != null && null != printer.configObject) {
                    Log.d(TAG, "CONNECT_STATE_INTERRUPTED")
                } else {
                    Log.d(TAG, "CONNECT_STATE_INTERRUPTED")
                }
            }
        }
    }

    /**
     * Data read back from the printer is ignored.
     */
    override fun printerReadMsgCallback(printer: PrinterInterface<*>?, data: ByteArray?) {
    }

    /**
     * Sends the web UI a header, an empty line and a settings button, with all text taken from
     * string resources.
     */
    private fun processFields() {
        val printerFields = PosWebUIComponentLIst.Builder()
            .appendHeader(
                "settingsHeader",
                context.getString(R.string.pos_settings_header)
            )
            .appendEmptyLine()
            .appendButton(
                context.getString(R.string.pos_btn_settings_name),
                context.getString(R.string.pos_btn_settings_title)
            )
            .build()

        postUIComponentsToWeb(printerFields)
    }

    /**
     * Wraps the components in a PRINTING_CONFIG_SET_FIELDS message, encodes it with defaults
     * skipped and posts it to the web view.
     */
    private fun postUIComponentsToWeb(componentList: PosWebUIComponentLIst) {
        val js: Json = Injector.get().jsonIgnoreUnknownKeysSkipDefaults()

        val message: PosMessageGeneric<PosWebUIComponentLIst> = PosMessageGeneric(
            type = WrapperToPosMessageType.PRINTING_CONFIG_SET_FIELDS.value,
            payload = componentList
        )

        webViewWrapper.postMessage(
            js.encodeToString(
                PosMessageGeneric.serializer(PosWebUIComponentLIst.serializer()),
                message
            )
        )
    }

    // ESC p 0 25 250: a pulse on drawer pin 2, sent over Bluetooth as receipts are.
    private fun openCashDrawer() {
        // The five bytes are base64 encoded without line breaks so that connectBluetooth can
        // decode them like receipt lines. 250.toByte() wraps to -6, which is the same bit pattern
        // 0xFA. Opening the drawer blocks the caller for the same 5200 ms or more as printing.
        val pulse = Base64.encodeToString(byteArrayOf(0x1B, 0x70, 0, 25, 250.toByte()), Base64.NO_WRAP)
        connectBluetooth(BluetoothEdrConfigBean(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(setting.macAddress)), listOf(pulse))
    }
}
