/*
 * Adapts GoSdkWrapper onto the Mepsisdkbridge SDK. The init block builds its Config once and keeps
 * the SDK and Sentry handles for the object's lifetime. Order in init matters: the log directory
 * is read back from config before the SDK starts, and the messages manager is attached right after
 * initGoSdk returns. Each override forwards to one of the two handles.
 */
package com.talnerix.apps.erplyposwrappers.component.gogeneral

import android.content.Context
import com.talnerix.apps.erplyposwrappers.R
import contractsnative.MPosMessagesManager
import contractsnative.NativePrinter
import mepsisdkbridge.Config
import mepsisdkbridge.GoMepsiSdk
import mepsisdkbridge.GoSentryInterface
import mepsisdkbridge.Mepsisdkbridge

class GoSdkWrapperImpl(context: Context, posMessagesManager: MPosMessagesManager) : GoSdkWrapper {
    private val logsDir: String
    private val cacheDir: String
    private val goMepsiSdk: GoMepsiSdk
    private val goSentryInterface: GoSentryInterface

    init {
        val config = Config().also {
            it.appName = "com.talnerix.apps.poscayanstar"
            it.appVersion = "2.1.14"
            // Logs go under the app's internal files directory. collectLogs later passes this same
            // path back to the SDK.
            it.logDir = context.filesDir.resolve("logs").absolutePath
            it.logLevel = "DEBUG"
        }
        logsDir = config.logDir
        cacheDir = context.cacheDir.absolutePath
        goMepsiSdk = Mepsisdkbridge.initGoSdk(config)
        goMepsiSdk.setPosMessagesManager(posMessagesManager)
        goSentryInterface = Mepsisdkbridge.initGoSentry(context.getString(R.string.sentry_dsn))

    }

    override fun setPaymentService(name: String) {
        goMepsiSdk.setPaymentService(name)
    }

    override fun setPrintingService(name: String, printNative: NativePrinter) {
        goMepsiSdk.setPrintNative(printNative)
        goMepsiSdk.setPrintingService(name)
    }

    override fun handlePOSMessage(request: String): String {
        return goMepsiSdk.handlePOSMessage(request)
    }

    override fun collectLogs(
        clientCode: String
    ) {
        // Passes the log and cache paths fixed at construction, along with the same app name and
        // version literals used in Config.
        goMepsiSdk.collectLogs(
            clientCode,
            logsDir,
            cacheDir,
            "com.talnerix.apps.poscayanstar",
            "2.1.14"
        )
    }

    override fun sentryFlush() {
        goSentryInterface.sentryFlush()
    }

    override fun sentrySetTag(key: String, value: String) {
        goSentryInterface.sentrySetTag(key, value)
    }
}
