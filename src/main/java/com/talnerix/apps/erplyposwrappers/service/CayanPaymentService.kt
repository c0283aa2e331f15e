/*
 * Bridges POS web UI messages to the Go SDK wrapper and passes the replies back. Configuration
 * messages are handled locally. A field request builds a settings UI list and posts it to the web
 * view. The stored settings are pushed to the bridge on onInit or updateConfiguration. Every other
 * message type goes straight to the bridge, and its JSON reply is reduced to response and error
 * strings. onInit registers the injected receiver for Genius result broadcasts and onFinish
 * unregisters it, so the two calls must be paired.
 */
package com.talnerix.apps.erplyposwrappers.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.util.Log
import com.talnerix.apps.erplyposwrappers.R
import com.talnerix.apps.erplyposwrappers.component.gogeneral.GoSdkWrapper
import com.talnerix.apps.erplyposwrappers.config.PaymentSettings
import com.talnerix.apps.erplyposwrappers.di.Injector
import com.talnerix.apps.erplyposwrappers.model.PosMessageGeneric
import com.talnerix.apps.erplyposwrappers.model.PosWebUIComponentLIst
import com.talnerix.apps.erplyposwrappers.model.WrapperResponse
import com.talnerix.apps.erplyposwrappers.model.enums.PosToWrapperMessageType
import com.talnerix.apps.erplyposwrappers.model.enums.WrapperToPosMessageType
import com.talnerix.apps.erplyposwrappers.receiver.GeniusReceiver
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper
import javax.inject.Inject
import kotlinx.serialization.encodeToString
import org.json.JSONObject

class CayanPaymentService @Inject constructor(
    val context: Context,
    private val webViewWrapper: WebViewWrapper,
    val settings : PaymentSettings,
    val goSdkWrapper: GoSdkWrapper,
    private val receiver : BroadcastReceiver
) : PaymentService {

    /**
     * Selects the provider from a string resource at construction; setProvider can replace it
     * later.
     */
    init {
        val providerName = context.getString(R.string.payment_integration_name)
        goSdkWrapper.setPaymentService(providerName)
    }

    /**
     * Updates the bridge and the settings together so both name the same provider.
     */
    override fun setProvider(name: String) {
        goSdkWrapper.setPaymentService(name)
        settings.paymentProvider = name
    }

    override fun processPayment(
        request: String,
        msgType: PosToWrapperMessageType
    ): WrapperResponse? {
        // Both configuration types return null. SET_CONFIG is not forwarded here; configuration
        // reaches the bridge through updateGoWrapperConfiguration instead.
        when (msgType) {
            PosToWrapperMessageType.PAYMENT_CONFIG_SET_CONFIG -> { /* do nothing */ }

            PosToWrapperMessageType.PAYMENT_CONFIG_GET_FIELDS -> processFields()

            else -> return doGoBridgeRequest(request)
        }
        return null
    }

    override fun getKnownPaymentButtons(): Array<String>  = arrayOf(
        "paymentRecoveryBtn",
        "paymentCancelBtn",
        "keyedEntryBtn",
        "paymentBackBtn"
    )

    override fun updateConfiguration() {
        updateGoWrapperConfiguration()
    }

    private fun updateGoWrapperConfiguration() {
        val json = Injector.get().jsonIgnoreUnknownKeys()
        // The settings JSON is turned into text and reparsed as a kotlinx JsonElement so it can be
        // embedded as the message payload.
        val message = PosMessageGeneric(
            type = PosToWrapperMessageType.PAYMENT_CONFIG_SET_CONFIG.value,
            payload = json.parseToJsonElement(settings.getJson().toString())
        )

        val goResponse = doGoBridgeRequest(json.encodeToString(message))
        Log.i("[response]:", goResponse.response)
        Log.i("[error]:", goResponse.error)
    }

    private fun processFields() {
        val componentList = PosWebUIComponentLIst.Builder()
            .appendHeader("settingsHeader", context.getString(R.string.pos_settings_header))
            .appendEmptyLine()
            .appendButton(
                context.getString(R.string.pos_btn_settings_name),
                context.getString(R.string.pos_btn_settings_title))
            .build()

        postUIComponentsToWeb(componentList)
    }

    private fun postUIComponentsToWeb(componentList: PosWebUIComponentLIst) {
        val json = Injector.get().jsonIgnoreUnknownKeysSkipDefaults()
        val message = PosMessageGeneric(
            type = WrapperToPosMessageType.PAYMENT_CONFIG_SET_FIELDS.value,
            payload = componentList
        )
        webViewWrapper.postMessage(json.encodeToString(message))
    }

    private fun doGoBridgeRequest(req: String): WrapperResponse {
        val response = goSdkWrapper.handlePOSMessage(req)
        // Throws if the bridge reply is not valid JSON; missing keys become empty strings through
        // optString.
        val resultJson = JSONObject(response)
        return WrapperResponse(
            response = resultJson.optString("response"),
            error = resultJson.optString("error"))
    }

    override fun onInit() {
        updateGoWrapperConfiguration()
        Log.d("CayanPaymentService", settings.getJson().toString())
        val filter = IntentFilter()
        filter.addAction(GeniusReceiver.RESULT_ID)
        // Only broadcasts with the RESULT_ID action reach the receiver.
        context.registerReceiver(receiver, filter)
    }

    override fun onFinish() {
        // Throws IllegalArgumentException if the receiver is not registered, so call this only
        // after onInit.
        context.unregisterReceiver(receiver)
    }
}
