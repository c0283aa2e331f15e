/*
 * Singleton entry point for payment configuration: it exposes the stored PaymentSettings, asks
 * PaymentService to test the terminal or reload its configuration, and forwards settings requests
 * through CafaHelper with fixed identifiers.
 */
package com.talnerix.apps.erplyposwrappers.config

import com.talnerix.apps.erplyposwrappers.di.Injector
import com.talnerix.apps.erplyposwrappers.model.PosMessageGeneric
import com.talnerix.apps.erplyposwrappers.model.PosNotification
import com.talnerix.apps.erplyposwrappers.model.WrapperResponse
import com.talnerix.apps.erplyposwrappers.model.enums.NotificationLevel
import com.talnerix.apps.erplyposwrappers.model.enums.PosToWrapperMessageType
import com.talnerix.apps.erplyposwrappers.model.remot.ResponsesCreateApplication
import com.talnerix.apps.erplyposwrappers.service.PaymentService
import com.talnerix.apps.erplyposwrappers.service.cafaservice.CafaHelper

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.serialization.decodeFromString

import org.json.JSONObject

@Singleton
class PaymentSettingController @Inject constructor(
    private val paymentSettings: PaymentSettings,
    private var paymentService: PaymentService,
    private var cafaHelper: CafaHelper
) {

    fun get(): PaymentSettings {
        return paymentSettings
    }

    fun testPaymentTerminalConnection() : Boolean {
        // Sends a fixed press-button message whose payload asks for a connection test.
        var res: WrapperResponse? = paymentService.processPayment("{\"type\":\"config:pressButton\",\"payload\":\"testConnection\"}", PosToWrapperMessageType.GENERAL_PRESS_BUTTON)
        if(res != null && res.error != null) {
            try {
                // The notification is read from the response's error field with unknown JSON keys
                // ignored, and the test passes only when the payload type equals the value of
                // NotificationLevel.SUCCESS.
                val posMessage = Injector.get().jsonIgnoreUnknownKeys().decodeFromString<PosMessageGeneric<PosNotification>>(res.error!!)
                return posMessage.payload?.type == NotificationLevel.SUCCESS.value
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Reached for a null response, a null error or a decode failure, so each of these counts
        // as a failed test.
        return false
    }

    fun updateWrapperConfiguration() {
        paymentService.updateConfiguration()
    }

    fun processPaymentSettingsRequest(json: JSONObject): ResponsesCreateApplication {
        return cafaHelper.generateApiRequest("posCayanStar", "android-payment-setting", json)
    }

    /**
     * Holds no value until assigned elsewhere; reading it first throws
     * UninitializedPropertyAccessException.
     */
    lateinit var result: ResponsesCreateApplication

    companion object {
        private val TAG = "PaymentSettingHelper"
    }
}
