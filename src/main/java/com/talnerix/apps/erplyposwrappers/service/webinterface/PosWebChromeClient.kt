package com.talnerix.apps.erplyposwrappers.service.webinterface

import android.content.Context
import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.talnerix.apps.erplyposwrappers.config.EventBusManually
import javax.inject.Inject

/**
 * Chrome client of the POS web view. The view allows multiple windows; a window the page opens
 * (window.open, target "_blank") goes where PosWebViewClient sends every other navigation: the
 * POS's own host loads in the POS web view, another site opens outside the app. The graph also
 * hands it the event bus, which it does not need.
 */
class PosWebChromeClient @Inject constructor(
    eventBusManually: EventBusManually,
    private val context: Context
) : WebChromeClient() {

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        // The popup is not added to any layout here; it only catches the first navigation.
        val window = WebView(context)
        window.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(popup: WebView, request: WebResourceRequest): Boolean {
                // The opener view is passed, not popup, so any load lands in the POS web view;
                // true stops the popup loading.
                PosWebViewClient(context).shouldOverrideUrlLoading(view, request)
                return true
            }
        }
        (resultMsg.obj as WebView.WebViewTransport).webView = window
        // Hands the popup to WebView; returning true confirms that a window was created.
        resultMsg.sendToTarget()
        return true
    }
}
