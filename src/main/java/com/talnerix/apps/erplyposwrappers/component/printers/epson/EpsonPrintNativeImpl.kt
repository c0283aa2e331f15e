/*
 * Drives an Epson ePOS2 printer for the POS web UI. It opens and closes SDK Printer sessions,
 * kicks the cash drawer, turns rendered receipt HTML into a bitmap print job and builds JSON
 * messages for the web side. Every printing path reads its target and model from the shared
 * PrinterSetting, which updateEpsonLocalConfiguration fills from a "|"-separated device entry
 * split by getTarget. The single mPrinter field is shared state: connectPrinter fills it through
 * initializeObject, while openCashDrawer and onPrintEvent each disconnect it and put a freshly
 * connected Printer in its place before sending commands. Outgoing messages are serialized with
 * the injected Json instance and are either returned (the test page) or posted through
 * WebViewWrapper (the settings fields).
 */
package com.talnerix.apps.erplyposwrappers.component.printers.epson

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.util.Log
import android.widget.Toast
import com.epson.epos2.Epos2Exception
import com.epson.epos2.printer.Printer
import com.epson.epos2.printer.PrinterStatusInfo
import com.epson.epos2.printer.ReceiveListener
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
import com.talnerix.apps.erplyposwrappers.util.UiUtil
import com.izettle.html2bitmap.Html2Bitmap
import com.izettle.html2bitmap.content.WebViewContent
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.encodeToJsonElement
import kotlin.coroutines.CoroutineContext

class EpsonPrintNativeImpl @Inject constructor(
    private val context: Context,
    private val setting: PrinterSetting,
    private val webViewWrapper: WebViewWrapper
) :
    ConfigurableEpsonPrintNative, ReceiveListener, CoroutineScope {
    companion object {
        private const val TAG = "EpsonPrintNativeImpl"
    }

    /**
     * Current SDK session. It is null until initializeObject, openCashDrawer or onPrintEvent
     * creates one, and finalizeObject sets it back to null. Every use through !! throws
     * NullPointerException while it is null.
     */
    private var mPrinter: Printer? = null

    /**
     * Coroutines launched from this scope run on the main thread unless a dispatcher is added, as
     * openCashDrawer does with Dispatchers.IO.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * Last-resort handler for launched coroutines: the failure is logged twice and not rethrown,
     * so the caller gets no signal.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        Log.d(TAG, "ERROR! ${exception.message ?: ""}")
        Log.e(TAG, "Exception occurred!", exception)
    }

    /**
     * Looked up from setting.model on each use, so a model chosen in the settings screen prints.
     */
    private val mModelInfo: EpsonPrinters.ModelInfo? get() = EpsonPrinters.getEpsonModelInfo(setting.model)
    /**
     * Milliseconds disconnectPrinter waits when the SDK reports ERR_PROCESSING. It waits once and
     * does not repeat the disconnect.
     */
    private val disconnectInterval = 500


    /**
     * Creates a Printer for the configured model with language argument 0 and registers this
     * object for completion callbacks. Any exception returns false, including the
     * NullPointerException from mModelInfo!! when setting.model is not a known model; only
     * Epos2Exception codes are logged.
     */
    fun initializeObject(): Boolean {
        try {
            val mKeyList = Printer.mKeyList
            val mPrinter = Printer(mModelInfo!!.modelNubmer, 0, context)
            this.mPrinter = mPrinter
        } catch (e: Exception) {
            if (e is Epos2Exception) {
                Log.d(TAG, getEpsonExceptionText(e.errorStatus))
                return false
            }else{
                return false
            }
        }
        // Reached only after the constructor succeeded, so mPrinter is non-null here.
        mPrinter!!.setReceiveEventListener(this)
        return true
    }

    /**
     * Detaches the listener before dropping the reference, so callbacks for this session stop
     * reaching this object. A null printer is only logged.
     */
    override fun finalizeObject() {
        if (mPrinter == null) {
            Log.e(TAG, "finalizeObject - Printer Object is Null")
            return
        }else{
            Log.e(TAG, "finalizeObject - Printer Object isn't Null")
        }

        this.mPrinter!!.setReceiveEventListener(null)
        this.mPrinter = null
    }

    /**
     * Builds a new session through initializeObject and connects it to setting.targetEpson with
     * the SDK default timeout. The connection target comes from the settings, not from the target
     * argument.
     */
    override fun connectPrinter(target: String): Boolean {
        if (initializeObject()) {
            if (mPrinter == null) {
                Log.e(TAG, "finalizeObject - Printer Object is Null")
                return false
            }
            try {
                mPrinter!!.connect(setting.targetEpson, Printer.PARAM_DEFAULT)
                return true
            } catch (e: Exception) {
                if (e is Epos2Exception) {
                    Log.d(TAG, getEpsonExceptionText(e.errorStatus))
                    return false
                }else{
                    return false
                }
            }

        } else {
            Log.e(TAG, "initializeObject has issue")
            return false
        }
    }

    //Disconnects established session
    override fun disconnectPrinter() {
        // ERR_PROCESSING means the SDK is still busy: the code sleeps disconnectInterval ms and
        // moves on, so the session may remain connected. Other failures are only logged.
        try {
            mPrinter!!.disconnect()
        } catch (e: Exception) {
            if (e is Epos2Exception) {
                if (e.errorStatus == Epos2Exception.ERR_PROCESSING) {
                    try {
                        Thread.sleep(disconnectInterval.toLong())
                    } catch (ex: Exception) {
                        Log.e(TAG, getEpsonExceptionText((ex as Epos2Exception).errorStatus))

                    }
                } else {
                    Log.e(TAG, getEpsonExceptionText(e.errorStatus))
                }
            }else{
                Log.e(TAG, e.message.toString())
            }
        }
            // Runs whether or not the disconnect succeeded and discards queued commands. With a
            // null mPrinter, the disconnect's NullPointerException is logged first, and then this
            // line throws one to the caller.
            mPrinter!!.clearCommandBuffer()
    }


    /**
     * Routes POS messages to Epson actions, namely the drawer kick and the settings fields. The
     * payload is not read, and other message types do nothing.
     */
    override fun handleThroughStarSdk(payload: String, msgType: PosToWrapperMessageType) {
        when (msgType) {

            PosToWrapperMessageType.PRINTING_OPEN_CASH_DRAWER -> {
                openCashDrawer()
            }

            PosToWrapperMessageType.PRINTING_CONFIG_GET_FIELDS -> {
                processFields()
            }

            else -> {
                //No implementation
            }
        }
    }

    private fun openCashDrawer() {
        // Runs on Dispatchers.IO, so the connect and send calls stay off the UI thread; any
        // exception that is not caught below reaches exceptionHandler and is only logged.
        launch(Dispatchers.IO + exceptionHandler) {
            // Closes whatever session exists. When there is no printer yet, disconnectPrinter
            // throws NullPointerException, which this catch absorbs, and the code goes on to open
            // a new session.
            try {
                disconnectPrinter()
            } catch (e: Exception) {
                mPrinter?.clearCommandBuffer()
                if (e is Epos2Exception) {
                    Log.e(TAG, getEpsonExceptionText(e.errorStatus))
                    }
            }

            try {
                // Cleared before construction so that a failing constructor leaves mPrinter null
                // rather than holding the old, disconnected object.
                mPrinter = null

                val mKeyList = Printer.mKeyList
                mPrinter = Printer(mModelInfo!!.modelNubmer, 0, context)
                mPrinter!!.connect(setting.targetEpson, Printer.PARAM_DEFAULT)
                // addPulse with the default drawer and pulse time queues the drawer-kick command,
                // and sendData then transmits the buffer.
                mPrinter!!.addPulse(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT)
                mPrinter!!.sendData(Printer.PARAM_DEFAULT)

                // Toasts need the main thread, so the UI call switches back from IO.
                withContext(Dispatchers.Main) {
                    UiUtil.showToast("success", context, "Success!", Toast.LENGTH_LONG)
                }

            } catch (e: Exception) {
                // Only SDK errors clear the buffer and are logged. Other exceptions, such as the
                // NullPointerException for an unknown model, end here without a log entry.
                if (e is Epos2Exception) {
                    mPrinter?.clearCommandBuffer()
                    Log.e(TAG, getEpsonExceptionText(e.errorStatus))
                }

            }



        }
    }


    /**
     * Describes the current printer for patch-script rendering. It throws when setting.model has
     * no model info (mModelInfo!!) or when setting.paperSize is not a PaperSize constant name,
     * because enum valueOf rejects unknown names.
     */
    override fun getPatchScriptConfig(): PatchScriptConfig {
        return PatchScriptConfig(
            vendor = setting.printerVendor,
            model = mModelInfo!!.modelName,
            paperSize = PaperSize.valueOf(setting.paperSize).inches,
            charsPerLine = setting.charactersPerLine,
            grayDepth = setting.greyDepth
        )
    }

    /**
     * Wraps the bundled test receipt as a PRINTING_RECEIPT_PATCH_SCRIPT request and attaches the
     * printer description as additionalNativeData, so the receiver gets vendor, model, paper size,
     * characters per line and grey depth.
     */
    override fun getTestPageRequest(): String {
        val json = Injector.get().jsonIgnoreUnknownKeysSkipDefaults()

        return json.encodeToString(
            PosMessageGeneric(
                type = PosToWrapperMessageType.PRINTING_RECEIPT_PATCH_SCRIPT.value,
                payload = WrapperPrintingMessage(json.parseToJsonElement(getTestReceiptPayload())),
                additionalNativeData = json.encodeToJsonElement(getPatchScriptConfig())
            )
        )
    }

    /**
     * Reads the raw test receipt resource as text. A missing resource returns an empty string
     * instead of throwing.
     */
    private fun getTestReceiptPayload(): String {
        return try {
            context.resources.openRawResource(R.raw.test_receipt_star_sdk)
                .bufferedReader().use { it.readText() }
        } catch (e: Resources.NotFoundException) {
            ""
        }
    }

    /**
     * SDK callback after a sendData job, where code 0 is the SDK success code. The listener is
     * registered only on sessions created by initializeObject.
     */
    override fun onPtrReceive(printer: Printer?, code: Int, status: PrinterStatusInfo?, printJobId: String?) {
            if (code == 0) {
                UiUtil.showToast("success", context, "Success!", Toast.LENGTH_LONG)
                Log.e(TAG, code.toString())

            } else {
                Log.e(TAG, "Unsuccessful print")
            }
        }

    @Throws(InterruptedException::class)
    override fun onPrintEvent(bytes: ByteArray?) {
        // runBlocking holds the calling thread until the whole job is built and sent. Decoding
        // happens outside the try blocks, so a response that fails to parse is thrown out of this
        // method.
        runBlocking {
            // Null or empty bytes become "[]". Other bytes are decoded with the platform default
            // charset.
            val s = if (bytes != null && bytes.isNotEmpty()) String(bytes) else "[]"
            val json = Injector.get().jsonIgnoreUnknownKeys()
            val response = json.decodeFromString<PatchScriptParserResponse>(s)

            // Same reset as in openCashDrawer: close the old session, absorbing a null printer or
            // an SDK error, then connect a fresh Printer.
            try{
                mPrinter!!.disconnect()
            }catch (e: Exception) {
                mPrinter?.clearCommandBuffer()
                if (e is Epos2Exception) {
                    Log.e(TAG, getEpsonExceptionText(e.errorStatus))
                }
            }


            try{
                mPrinter = null

                val mKeyList = Printer.mKeyList
                mPrinter = Printer(mModelInfo!!.modelNubmer, 0, context)
                mPrinter!!.connect(setting.targetEpson, Printer.PARAM_DEFAULT)

                val bitmap = processDocumentFromHtml(response.html)
                // Places the image at 0,0 at the rendered bitmap's own size, in monochrome with
                // dithering. A null render makes the !! dimension lookups throw, so the catch
                // below runs and nothing is sent.
                mPrinter!!.addImage(bitmap, 0, 0,
                    processDocumentFromHtml(response.html)!!.width,
                    processDocumentFromHtml(response.html)!!.height,
                    Printer.COLOR_1, Printer.MODE_MONO, Printer.HALFTONE_DITHER, Printer.PARAM_DEFAULT.toDouble(), Printer.COMPRESS_AUTO)
                // Feed-and-cut is queued after the image, and sendData transmits both in one job.
                mPrinter!!.addCut(Printer.CUT_FEED)
                mPrinter!!.sendData(Printer.PARAM_DEFAULT)
            }catch (e: Exception) {
                mPrinter?.clearCommandBuffer()
                if (e is Epos2Exception) {
                    Log.e(TAG, getEpsonExceptionText(e.errorStatus))
                }

            }
        }

    }

    /**
     * Renders the HTML off screen into a bitmap as wide as the paper's dot count from PaperSize,
     * with text zoomed to 150%. Returns null when Html2Bitmap produces no bitmap.
     */
    private fun processDocumentFromHtml(html: String): Bitmap? {
        val bitmap = Html2Bitmap.Builder()
            .setContext(context)
            .setContent(WebViewContent.html(html))
            .setBitmapWidth(PaperSize.valueOf(setting.paperSize).dots)
            .setMeasureDelay(10)
            .setScreenshotDelay(10)
            .setStrictMode(true)
            .setTimeout(20)
            .setTextZoom(150)
            .build()
            .bitmap

        if (bitmap == null) {
            Log.w(
                TAG,
                "Printing, bitmap is null, nothing to print"
            )
            return null
        } else {
            return bitmap
        }
    }



    //Get printer from list
     fun getTarget(printer: String): MutableList<String> {
        // Splits the "|"-separated entry and strips the "Epson - " prefix from its first part
        val task = "Epson - "
        // For "Epson - X|Y" the result is ["X", "Y"]. Without a "|" the list has a single element,
        // and only the first part loses the prefix.
        val result = printer.split("|").toMutableList()
        result[0] = result[0].removePrefix(task)
        return result

    }

     /**
      * Expects the list from getTarget: index 0 is the target string and index 1 is the model, so
      * fewer than two elements throws IndexOutOfBoundsException. Because mModelInfo reads
      * setting.model on each use, later prints use the new model immediately.
      */
     fun updateEpsonLocalConfiguration(device: List<String>) {
        setting.model = device[1]
        setting.modelName = device[1]
        setting.printableAreaType = ""
        setting.emulation = ""
        setting.portSettings = ""
        // The paper size is fixed to three inch for every device. The string must match a
        // PaperSize constant name for the valueOf calls in this class.
        setting.paperSize = "PAPER_SIZE_THREE_INCH"
        setting.portName = device[0]
        // For a target "BT:X" this stores "X". Targets without that prefix are stored unchanged.
        setting.macAddress = device[0].removePrefix("BT:")
        setting.charactersPerLine = 0
        //USB connections use the generic "USB:" target
        if(setting.connectionType.contains("usb")){
            setting.targetEpson = "USB:"
        }else{
            // For non-USB connections the listed target is used as is, the same value stored in
            // portName. The USB check above is case-sensitive and matches lowercase "usb" anywhere
            // in connectionType.
            setting.targetEpson = device[0]
        }
        setting.printerVendor = "epson"

    }

    //Gets more specific exception
    private fun getEpsonExceptionText(state: Int): String {
        // Maps SDK error codes to their constant names for logging. An unlisted code comes back as
        // its plain decimal value.
        var retval = ""
        when (state) {
            Epos2Exception.ERR_PARAM -> retval = "ERR_PARAM"
            Epos2Exception.ERR_CONNECT -> retval = "ERR_CONNECT"
            Epos2Exception.ERR_TIMEOUT -> retval = "ERR_TIMEOUT"
            Epos2Exception.ERR_MEMORY -> retval = "ERR_MEMORY"
            Epos2Exception.ERR_ILLEGAL -> retval = "ERR_ILLEGAL"
            Epos2Exception.ERR_PROCESSING -> retval = "ERR_PROCESSING"
            Epos2Exception.ERR_NOT_FOUND -> retval = "ERR_NOT_FOUND"
            Epos2Exception.ERR_IN_USE -> retval = "ERR_IN_USE"
            Epos2Exception.ERR_TYPE_INVALID -> retval = "ERR_TYPE_INVALID"
            Epos2Exception.ERR_DISCONNECT -> retval = "ERR_DISCONNECT"
            Epos2Exception.ERR_ALREADY_OPENED -> retval = "ERR_ALREADY_OPENED"
            Epos2Exception.ERR_ALREADY_USED -> retval = "ERR_ALREADY_USED"
            Epos2Exception.ERR_BOX_COUNT_OVER -> retval = "ERR_BOX_COUNT_OVER"
            Epos2Exception.ERR_BOX_CLIENT_OVER -> retval = "ERR_BOX_CLIENT_OVER"
            Epos2Exception.ERR_UNSUPPORTED -> retval = "ERR_UNSUPPORTED"
            Epos2Exception.ERR_FAILURE -> retval = "ERR_FAILURE"
            else -> retval = String.format("%d", state)
        }
        return retval
    }





    //Sends the printer settings fields to the web UI
    private fun processFields() {
        // The fields appear in order: header, blank line, settings button, with labels taken from
        // string resources.
        val componentList =
            PosWebUIComponentLIst.Builder()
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

        postUIComponentsToWeb(componentList)
    }

    private fun postUIComponentsToWeb(componentList: PosWebUIComponentLIst) {
        val json = Injector.get().jsonIgnoreUnknownKeysSkipDefaults()
        val req = PosMessageGeneric(
            type = WrapperToPosMessageType.PRINTING_CONFIG_SET_FIELDS.value,
            payload = componentList
        )
        val s = json.encodeToString(req)
        // Delivered as a JSON string of type PRINTING_CONFIG_SET_FIELDS through WebViewWrapper;
        // nothing is returned or awaited.
        webViewWrapper.postMessage(s)
    }
}
