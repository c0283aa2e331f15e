/*
 * Creates and configures one WebView during construction. It wires in the POS WebView client, the
 * chrome client and the JavaScript bridge, then immediately loads the configured POS endpoint. All
 * other methods act on that same view.
 */
package com.talnerix.apps.erplyposwrappers.service.webinterface

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.widget.LinearLayout
import com.talnerix.apps.erplyposwrappers.R
import com.talnerix.apps.erplyposwrappers.component.generalSetting.config.GeneralSettings
import javax.inject.Inject

internal class WebViewWrapperImpl @Inject constructor(
    context: Context,
    posWebViewClient: PosWebViewClient,
    posWebChromeClient: PosWebChromeClient,
    javaScriptInterface: PosJavaScriptInterface,
    generalSetting: GeneralSettings
) : WebViewWrapper {

    private var webView: WebView

    init {
        webView = WebView(context)
        // This is a static setting, so it turns off content debugging for every WebView in the
        // process.
        WebView.setWebContentsDebuggingEnabled(false)
        webView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.setBackgroundResource(R.drawable.talnerix_bg)
        webView.setPadding(0, 0, 0, 0)
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.domStorageEnabled = true
        webView.settings.databaseEnabled = true
        webView.settings.setSupportMultipleWindows(true)
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.settings.useWideViewPort = true
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // Page scripts reach PosJavaScriptInterface as window.PosAndroidHandler. It is added
        // before the loadUrl below so that the first page already sees it.
        webView.addJavascriptInterface(javaScriptInterface, "PosAndroidHandler")
        webView.webViewClient = posWebViewClient
        webView.webChromeClient = posWebChromeClient
        webView.loadUrl(generalSetting.posEndpoint)
    }

    override val webViewInstance: WebView
        get() = webView

    override fun postMessage(message: String) {
        // post runs the call on the WebView's thread. message is inserted verbatim as a JavaScript
        // expression, so it must already be valid script such as a JSON literal.
        webView.post {
            webView.evaluateJavascript("window.wrapperMessageChannel.port2.postMessage(%s)".format(message), null)
        }
    }

    override fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    override fun clearCache(includeDiskFiles: Boolean) {
        // Wipes web storage and cookies for the whole app, then the view's cache, form data,
        // history and SSL choices. flush persists the cookie removal.
        WebStorage.getInstance().deleteAllData()
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        webView.clearCache(true)
        webView.clearFormData()
        webView.clearHistory()
        webView.clearSslPreferences()
    }

    override fun reload() {
        webView.reload()
    }
}
