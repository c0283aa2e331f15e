/*
 * Hooks into the POS WebView. After every page load it injects the bridge script from assets,
 * initialises it and passes in wrapper information built from the stored record plus the current
 * app and OS versions. Same-host links load in the WebView, and every other link is handed to an
 * external app.
 */
package com.talnerix.apps.erplyposwrappers.service.webinterface

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.talnerix.apps.erplyposwrappers.di.Injector
import com.talnerix.apps.erplyposwrappers.model.WrapperInfo
import com.talnerix.apps.erplyposwrappers.util.load
import com.talnerix.apps.erplyposwrappers.util.save
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class PosWebViewClient constructor(
    private val mContext: Context
) : WebViewClient() {

    companion object {
        private const val LOG_TAG = "PosWebViewClient"
    }

    /**
     * This runs on every finished load. The script must come first so that POSBridge exists before
     * init and updateWrapperInfo run.
     */
    override fun onPageFinished(view: WebView, url: String) {
        val jsString = mContext.assets.open("PosWebViewBridge.js").bufferedReader().use { it.readText() }
        Log.i(LOG_TAG, url)
        val wrapperInit = String.format("POSBridge.updateWrapperInfo(%s);", processWrapperInfo())
        view.evaluateJavascript(
            """
            $jsString
            POSBridge.init();
            $wrapperInit
        """.trimIndent(), null)
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url != null) {
            openUrl(view, url)
        }
        // Returning true stops the WebView from loading the URL itself, and openUrl decides where
        // it goes.
        return true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url: String = request?.url.toString()
        openUrl(view, url)
        return true
    }

    private fun openUrl(view: WebView?, url: String) {
        val uri = Uri.parse(url)
        val host = uri.host
        // Only an exact host match with the current page stays inside the WebView. A URL without a
        // host, or a view with no loaded URL, goes to an external app.
        if (host != null && host == view?.url?.let { Uri.parse(it).host }) {
            view.loadUrl(url)
            return
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity. If no
            // installed app handles the URL, the failure is only logged.
            mContext.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            Log.w(LOG_TAG, "no activity to open url", e)
        }
    }

    private fun processWrapperInfo(): String {
        val pInfo = mContext.packageManager.getPackageInfo(mContext.packageName, 0)
        val jsonParser: Json = Injector.get().jsonStable()

        // A missing entry falls back to "{}". That value, or any stored text that fails to parse,
        // ends up as a WrapperInfo with its default fields.
        val wi = ("wrapper_info".load(mContext)["key_wrapper_info"] ?: "{}") as String
        val wrapperInfo: WrapperInfo = try {
            jsonParser.decodeFromString(wi)
        } catch (e: SerializationException) {
            Log.e(LOG_TAG, "failed while parsing WrapperInfo from storage;", e)
            WrapperInfo()
        }
        // These fields are overwritten on every load so the page sees the running app's values.
        // The updated record is then saved back before it is returned.
        wrapperInfo.appVersion = pInfo.versionName ?: ""
        wrapperInfo.platformVersion = Build.VERSION.RELEASE
        wrapperInfo.bundleId = mContext.packageName

        val result: String = jsonParser.encodeToString(wrapperInfo)
        val keyValue = mapOf("key_wrapper_info" to result)
        "wrapper_info".save(mContext, keyValue)

        return result
    }

    override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
        handler?.proceed("<username>", "<password>")
    }
}
