/*
 * Receives messages from the POS web page, routes each by type to the payment or printing service
 * or to a Sentry tag on a background coroutine, and posts the services' results back through
 * webViewWrapper.postMessage. All launches use Dispatchers.Default with exceptionHandler, so a
 * failing job ends as an error notification on the page. onInit and onFinish pass lifecycle calls
 * to the three services, and doScan starts a scan the same way. The settings button opens a
 * dialog, which needs context to be a FragmentActivity.
 */
package com.talnerix.apps.erplyposwrappers.controller

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.talnerix.apps.erplyposwrappers.R
import com.talnerix.apps.erplyposwrappers.component.gogeneral.GoSdkWrapper
import com.talnerix.apps.erplyposwrappers.di.Injector
import com.talnerix.apps.erplyposwrappers.model.PosMessageGeneric
import com.talnerix.apps.erplyposwrappers.model.PosNotification
import com.talnerix.apps.erplyposwrappers.model.PosSentryReport
import com.talnerix.apps.erplyposwrappers.model.WrapperResponse
import com.talnerix.apps.erplyposwrappers.model.enums.NotificationLevel
import com.talnerix.apps.erplyposwrappers.model.enums.PosToWrapperMessageType
import com.talnerix.apps.erplyposwrappers.model.enums.WrapperToPosMessageType
import com.talnerix.apps.erplyposwrappers.service.PaymentService
import com.talnerix.apps.erplyposwrappers.service.PrintingService
import com.talnerix.apps.erplyposwrappers.service.ScanningService
import com.talnerix.apps.erplyposwrappers.service.webinterface.PosResponseListener
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper
import com.talnerix.apps.erplyposwrappers.util.UiUtil
import com.talnerix.apps.erplyposwrappers.util.optString
import com.talnerix.apps.erplyposwrappers.view.settingdialog.SettingDialogFragment
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.jsonObject

@Singleton
class PosWrapperController @Inject constructor(
    private val context: Context,
    private val goSdkWrapper: GoSdkWrapper,
    private val paymentService: PaymentService,
    private val printingService: PrintingService,
    private val scanningService: ScanningService,
    private val webViewWrapper: WebViewWrapper,
) : PosResponseListener, CoroutineScope {

    /**
     * Logs any exception escaping a coroutine launched with it and posts a GENERAL_SHOW_ERROR
     * notification to the page; a null exception message gives just "ERROR! ".
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        val json = Injector.get().jsonIgnoreUnknownKeys()
        val posMessage = PosMessageGeneric(
            payload = PosNotification(
                message = "ERROR! ${exception.message ?: ""}",
                type = NotificationLevel.ERROR.value,
            ),
            type = WrapperToPosMessageType.GENERAL_SHOW_ERROR.value
        )
        Log.e(LOG_TAG, "Exception occurred!", exception)

        webViewWrapper.postMessage(json.encodeToString(posMessage))
    }

    /**
     * The context has no Job, so launched coroutines share no parent job that could be cancelled
     * together.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default

    /**
     * msg is the raw JSON from the page and is handed unchanged, with its type, to the service
     * handlers.
     */
    override fun onPosMessageReceived(msg: String, msgType: PosToWrapperMessageType) {
        when (msgType) {
            PosToWrapperMessageType.GENERAL_PRESS_BUTTON -> {
                // Parsing runs on the caller's thread before any launch, so an exception here
                // reaches the caller rather than exceptionHandler.
                val dataObject = Injector.get().jsonStable().parseToJsonElement(msg).jsonObject
                val eventType = dataObject.optString("payload")
                //settings button
                if (eventType == context.getString(R.string.pos_btn_settings_name)) {
                    // Runs directly on the calling thread, not in a coroutine, because it works
                    // with the fragment manager.
                    showSettingDialog()
                }
                //payment button
                if (paymentService.getKnownPaymentButtons().contains(eventType)) {
                    launch(exceptionHandler) { processPaymentRequest(msg, msgType) }
                }

                //printing button
                if (printingService.getKnownPrintingButtons().contains(eventType)) {
                    launch(exceptionHandler) { processPrintingRequest(msg, msgType) }
                }
            }

            // PaymentService receives the type and decides how to handle each of these.
            PosToWrapperMessageType.PAYMENT_START,
            PosToWrapperMessageType.PAYMENT_CANCEL,
            PosToWrapperMessageType.PAYMENT_RETURN,
            PosToWrapperMessageType.PAYMENT_FINISHED,
            PosToWrapperMessageType.PAYMENT_CONFIG_GET_FIELDS,
            PosToWrapperMessageType.PAYMENT_PRESS_BUTTON -> {
                launch(exceptionHandler) { processPaymentRequest(msg, msgType) }
            }

            PosToWrapperMessageType.PRINTING_RECEIPT_PATCH_SCRIPT,
            PosToWrapperMessageType.PRINTING_OPEN_CASH_DRAWER,
            PosToWrapperMessageType.PRINTING_CONFIG_GET_FIELDS,
            -> {
                launch(exceptionHandler) { processPrintingRequest(msg, msgType) }
            }

            // Sentry reports are handled here, not by a service.
            PosToWrapperMessageType.DEBUG_REPORT_SENTRY -> {
                launch(exceptionHandler) { addSentryEventTag(msg) }
            }

            else -> {
                // Types not listed above are logged and dropped without any reply to the page.
                Log.w(LOG_TAG, "Unknown or deprecated request type [${msgType.value}] in message: $msg")
                return
            }
        }
    }

    /**
     * Unlike POS messages, scanning is started by the app itself and needs no input message.
     */
    fun doScan() {
        launch(exceptionHandler) { processScanRequest() }
    }

    fun sentryFlush() {
        goSdkWrapper.sentryFlush()
    }

    /**
     * Services start in payment, printing, scanning order; onFinish stops them in the same order.
     */
    fun onInit() {
        paymentService.onInit()
        printingService.onInit()
        scanningService.onCreate()
    }

    fun onFinish() {
        paymentService.onFinish()
        printingService.onFinish()
        scanningService.onDestroy()
    }

    private fun processPrintingRequest(
        msg: String,
        rType: PosToWrapperMessageType,
    ) {
        val resp = printingService.processPrinting(msg, rType)
        sendNotEmptyMessages(resp)
    }

    private fun processPaymentRequest(
        msg: String,
        rType: PosToWrapperMessageType,
    ) {
        val resp = paymentService.processPayment(msg, rType)
        sendNotEmptyMessages(resp)
    }

    private fun processScanRequest() {
        val resp = scanningService.processScan()
        sendNotEmptyMessages(resp)
    }

    /**
     * A null response or blank fields send nothing; when both fields are set, response is posted
     * before error.
     */
    private fun sendNotEmptyMessages(resp: WrapperResponse?) {
        if (resp == null) return
        if (resp.response.isNotBlank()) {
            Log.d(LOG_TAG, "Sent to POS message: ${resp.response}")
            webViewWrapper.postMessage(resp.response)
        }
        if (resp.error.isNotBlank()) {
            Log.d(LOG_TAG, "Sent to POS error/notification: ${resp.error}")
            // Raw substring test: {"type":"success"} matches but {"type": "success"} with a space
            // does not; in either case the error text is still posted below.
            if (resp.error.contains("\"type\":\"success\"")) {
                UiUtil.showToast("success",
                    context,
                    "Connection succeeded",
                    Toast.LENGTH_LONG
                )
            } else if (resp.error.contains("\"type\":\"error\"")) {
                UiUtil.showToast("error",
                    context,
                    "error: while testing connection with terminal",
                    Toast.LENGTH_LONG)
            }
            webViewWrapper.postMessage(resp.error)
        }
    }

    /**
     * The payload is itself a JSON string decoded into PosSentryReport; an empty payload returns
     * early, and only a non-empty issueID becomes a tag.
     */
    private fun addSentryEventTag(posMessage: String) {
        val json = Injector.get().jsonIgnoreUnknownKeys()
        val tagMessage = json.parseToJsonElement(posMessage).jsonObject.optString("payload")
        if (tagMessage.isEmpty()) return
        val report = json.decodeFromString<PosSentryReport>(tagMessage)
        if (report.issueID.isNotEmpty()) {
            goSdkWrapper.sentrySetTag("issueID", report.issueID)
        }
    }

    companion object {
        private const val LOG_TAG = "PosWrapperController"
    }

    /**
     * A context that is not a FragmentActivity throws ClassCastException, which is caught and
     * printed like any other failure here.
     */
    private fun showSettingDialog() {
        try {
            val fragmentTransaction =
                (context as FragmentActivity).supportFragmentManager.beginTransaction()

            val fragmentExist =
                (this.context as FragmentActivity).supportFragmentManager.findFragmentByTag("SettingDialogFragment")
            // No dialog with this tag yet: show a new one with a back-stack entry. Otherwise the
            // existing fragment is placed into R.id.dialog_layout, skipped once the manager is
            // destroyed.
            if (fragmentExist == null) {
                fragmentTransaction.addToBackStack(null)
                SettingDialogFragment.newInstance()
                    .show(fragmentTransaction, "SettingDialogFragment")
            } else {
                (this.context as FragmentActivity).supportFragmentManager.let {
                    if (!it.isDestroyed) {
                        it.beginTransaction()
                            .replace(R.id.dialog_layout, fragmentExist)
                            .commit()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
