/*
 * Forwards messages that the native SDK sends on its own to the web view. A null message is
 * dropped without posting anything.
 */
package com.talnerix.apps.erplyposwrappers.component.gogeneral

import com.talnerix.apps.erplyposwrappers.service.webinterface.WebViewWrapper
import contractsnative.MPosMessagesManager
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MPosMessagesManagerImpl @Inject constructor(
    private val webViewWrapper: WebViewWrapper
) : MPosMessagesManager {
    override fun sendIndependentMessage(msg: String?) {
        msg?.let {
            webViewWrapper.postMessage(it)
        }
    }
}
