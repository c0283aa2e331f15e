/*
 * Contract for sending notifications and payment status events to the POS.
 */
package com.talnerix.apps.erplyposwrappers.service

import com.talnerix.apps.erplyposwrappers.model.enums.NotificationLevel

interface PosMessagesProducer {
    fun sendNotification(msg: String, level: NotificationLevel)
    fun sendPaymentEvent(event: String)
}
