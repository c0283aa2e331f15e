/*
 * Sends notifications and payment events to the POS web view. Each call wraps its payload in a
 * PosMessageGeneric with a type tag, serializes it with the Json instance from
 * Injector.jsonStable() and posts the text through WebViewWrapper.
 */
package com.talnerix.apps.erplyposwrappers.service

import com.talnerix.apps.erplyposwrappers.di.Injector
import com.talnerix.apps.erplyposwrappers.model.PosMessageGeneric
import com.talnerix.apps.erplyposwrappers.model.PosNotification
import com.talnerix.apps.erplyposwrappers.model.PosPaymentEvent
import com.talnerix.apps.erplyposwrappers.model.enums.NotificationLevel
import com.talnerix.apps.erplyposwrappers.model.enums.WrapperToPosMessageType
import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper
import javax.inject.Inject
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.encodeToString

/**
 * Marks the class itself as experimental, so code using it must also opt in.
 */
@ExperimentalSerializationApi
class PosMessagesProducerImpl
@Inject
constructor(private val webViewWrapper: WebViewWrapper) : PosMessagesProducer {

    override fun sendNotification(msg: String, level: NotificationLevel) {
        val json = Injector.get().jsonStable()
        // Every level is sent with the GENERAL_SHOW_ERROR type; the level travels only inside the
        // payload as level.value.
        val message =
                PosMessageGeneric(type = WrapperToPosMessageType.GENERAL_SHOW_ERROR.value,
                                  payload = PosNotification(msg, level.value))
        webViewWrapper.postMessage(json.encodeToString(message))
    }

    override fun sendPaymentEvent(event: String) {
        val json = Injector.get().jsonStable()
        val message =
                PosMessageGeneric(type = WrapperToPosMessageType.PAYMENT_STATUS.value,
                                  payload = PosPaymentEvent(event))
        webViewWrapper.postMessage(json.encodeToString(message))
    }
}
