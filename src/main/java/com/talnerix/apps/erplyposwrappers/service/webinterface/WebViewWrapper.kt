/*
 * Lets callers send messages to the POS page, navigate, reload and wipe stored web data without
 * handling the view directly.
 */
package com.talnerix.apps.erplyposwrappers.service.webinterface

import android.webkit.WebView

interface WebViewWrapper {

    val webViewInstance: WebView

    fun postMessage(message: String)

    fun loadUrl(url: String)

    fun clearCache(includeDiskFiles: Boolean)

    fun reload()
}
