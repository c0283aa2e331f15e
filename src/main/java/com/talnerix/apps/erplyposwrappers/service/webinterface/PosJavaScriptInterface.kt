/*
 * Receives calls from page JavaScript, which passes JSON strings to the annotated methods. A POS
 * message is checked for a type field and then handed, still raw, to every registered
 * PosResponseListener. Wrapper-data updates are written into GeneralSettings. Messages are not
 * queued, so a listener sees only messages that arrive after addResponseListener.
 */
package com.talnerix.apps.erplyposwrappers.service.webinterface

import android.util.Log
import android.webkit.JavascriptInterface
import com.talnerix.apps.erplyposwrappers.component.generalSetting.config.GeneralSettings
import com.talnerix.apps.erplyposwrappers.di.Injector
import com.talnerix.apps.erplyposwrappers.model.WrapperData
import com.talnerix.apps.erplyposwrappers.model.enums.PosToWrapperMessageType
import com.talnerix.apps.erplyposwrappers.util.optString
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.jsonObject
import javax.inject.Singleton

@Singleton
class PosJavaScriptInterface constructor(
    private val generalSettings: GeneralSettings
) {

    /**
     * Because this is a set, adding the same listener twice still delivers each message to it
     * once.
     */
    private var posResponseListeners: HashSet<PosResponseListener> = hashSetOf()

    /**
     * receiving POS responses here;
     * gets them as JSON string and passes to the listeners;
     * listeners should parse the string as they need:
     */
    @JavascriptInterface
    fun onPosMessageReceived(msg: String) {
        Log.d(LOG_TAG, "Received message: $msg")
        // An exception is thrown if msg is not valid JSON or is not a JSON object, since
        // parseToJsonElement and jsonObject both reject such input.
        val jsonElement = Injector.get().jsonIgnoreUnknownKeys().parseToJsonElement(msg).jsonObject

        if (!jsonElement.containsKey("type")) {
            Log.w(LOG_TAG, "Received message invalid, missing request type: $msg")
            return
        }

        posResponseListeners.forEach {
            it.onPosMessageReceived(
                msg,
                PosToWrapperMessageType.valueFrom(jsonElement.optString("type"))
            )
        }
    }

    @JavascriptInterface
    fun onWrapperDataUpdated(jsonString: String) {
        Log.d(LOG_TAG, "onWrapperDataUpdated")
        Log.d(LOG_TAG, "onWrapperDataUpdated [sp before update]: clientCode - ${generalSettings.clientCode}")

        val data = Injector.get().jsonIgnoreUnknownKeys().decodeFromString<WrapperData>(jsonString)
        // Blank or unchanged values leave the stored setting alone. With "A" stored, an update
        // carrying "" keeps "A", and one carrying "B" writes "B".
        if (data.clientCode.isNotBlank() && generalSettings.clientCode != data.clientCode) {
            generalSettings.clientCode = data.clientCode
        }
        if (data.sessionKey.isNotBlank() && generalSettings.sessionKey != data.sessionKey) {
            generalSettings.sessionKey = data.sessionKey
        }
        Log.d(LOG_TAG, "onWrapperDataUpdated [sp after update]: clientCode - ${generalSettings.clientCode}")
    }

    fun addResponseListener(listener: PosResponseListener) {
        posResponseListeners.add(listener)
    }

    fun removeResponseListener(listener: PosResponseListener) {
        posResponseListeners.remove(listener)
    }

    companion object {
        private const val LOG_TAG = "PosJavaScriptInterface"
    }
}
