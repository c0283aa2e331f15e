/*
 * Callback through which PosJavaScriptInterface hands each typed POS message to other components
 * as its raw JSON string.
 */
package com.talnerix.apps.erplyposwrappers.service.webinterface

import com.talnerix.apps.erplyposwrappers.model.enums.PosToWrapperMessageType

interface PosResponseListener {

    fun onPosMessageReceived(msg: String, msgType: PosToWrapperMessageType)
}
