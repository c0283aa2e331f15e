/*
 * Holds payment terminal and merchant settings as properties delegated to stringPref and
 * booleanPref under the key strings given, and exports some of them as JSON.
 */
package com.talnerix.apps.erplyposwrappers.config

import android.content.Context

import org.json.JSONObject

class PaymentSettings(context: Context) : SharedPreferenceConsumable(context) {
    var deviceIp: String by stringPref("deviceIp", "")
    var hostName: String by stringPref("hostName", "")
    var devicePort: String by stringPref("devicePort", "")
    var merchantKey: String by stringPref("merchantKey", "")
    var merchantName: String by stringPref("merchantName", "")
    var merchantSiteID: String by stringPref("merchantSiteID", "")
    var secureDeviceConnection: Boolean by booleanPref("secureDeviceConnection", false)
    var useMiniNativeInterface: Boolean by booleanPref("useMiniNativeInterface", false)
    var paymentProvider: String by stringPref("paymentProvider", "")

    override fun getJson(): JSONObject {
        // deviceIp is written under the key deviceIPOrHost, and hostName and paymentProvider are
        // left out, so the JSON holds seven fields.
        return JSONObject().apply {
            put("deviceIPOrHost", deviceIp)
            put("devicePort", devicePort)
            put("merchantKey", merchantKey)
            put("merchantName", merchantName)
            put("merchantSiteID", merchantSiteID)
            put("secureDeviceConnection", secureDeviceConnection)
            put("useMiniNativeInterface", useMiniNativeInterface)
        }
    }
}
