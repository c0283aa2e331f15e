/*
 * Forwards JSON requests to the Genius app by broadcast and blocks the caller until a reply comes
 * back. onDeviceRequest decodes the request and returns an imitation FAIL response if the action
 * can't be sent or the app is missing. Otherwise it builds the intent, clears the flag,
 * broadcasts, launches the app and spins on the flag. onResponseReceived, registered with
 * GeniusReceiver at construction, stores the reply and sets the flag.
 */
package com.talnerix.apps.erplyposwrappers.service

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.talnerix.apps.erplyposwrappers.di.Injector
import com.talnerix.apps.erplyposwrappers.model.GeniusErrorResponseImitation
import com.talnerix.apps.erplyposwrappers.model.GeniusMiniRequest
import com.talnerix.apps.erplyposwrappers.receiver.GeniusReceiver
import com.talnerix.apps.erplyposwrappers.receiver.GeniusResponseListener
import com.talnerix.apps.erplyposwrappers.view.main.MainActivity
import contractsnative.CayanMiniNativeInterface
import java.util.Locale
import javax.inject.Inject
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

class CayanMiniNativeInterfaceImpl @Inject constructor(
        private val context: Context,
        broadcastReceiver: BroadcastReceiver
) : CayanMiniNativeInterface, GeniusResponseListener {
    companion object {
        const val TAG = "CayanMini"
        const val GENIUS_PACKAGE = "com.bbpos.android.tsys"
    }

    /**
     * The injected receiver must be a GeniusReceiver or this cast throws; registering here is how
     * replies reach onResponseReceived.
     */
    init {
        (broadcastReceiver as GeniusReceiver).addListener(this)
    }

    /**
     * Volatile so the spin loop in onDeviceRequest sees the flag set from the receiver's thread.
     */
    @Volatile
    private var isGeniusResponseAvailable = false
    private var geniusResponse = ""

    private val supportedActions = arrayOf("cancel", "status", "initiatekeyedentry")

    override fun onDeviceRequest(requestJson: String?): String {
        Log.d(TAG, "Request for genius app: $requestJson")
        val json = Injector.get().jsonIgnoreUnknownKeys()
        // A null request decodes as an empty object, and unknown keys are ignored.
        val request = json.decodeFromString<GeniusMiniRequest>(requestJson ?: "{}")
        val action: String = request.action.lowercase(Locale.getDefault())
        // Rejects only when both conditions hold: "sale" with an empty transport key fails, while
        // "sale" with a key goes to the transport-key branch below.
        if (action !in supportedActions && request.transportKey.isEmpty()) {
            val errorMessage = "Unsupported request type [${request.action}] or transport key is missing!"
            return json.encodeToString(
                    GeniusErrorResponseImitation(
                            status = "FAIL",
                            errorMessage = errorMessage,
                            responseMessage = errorMessage
                    ))
        }
        // Serves both as the check that the Genius package is installed and as the intent that
        // later brings it to the front.
        val postedIntent = context.packageManager.getLaunchIntentForPackage(GENIUS_PACKAGE)
               ?: return json.encodeToString(
                       GeniusErrorResponseImitation(
                               status = "FAIL",
                               errorMessage = "Genius app is not available!",
                               responseMessage = "Genius app is not available!"
                       ))

        val intent = Intent().apply {
            this.action = GeniusReceiver.REQUEST_ACTION
            setPackage(GENIUS_PACKAGE)
            addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
            putExtra("ResultReceiverID", GeniusReceiver.RESULT_ID)
            putExtra("Format", "JSON")
        }

        // Named actions send Action with their URI version; any other action is sent as a
        // transport-key request on v2/pos.
        when (action) {
            "status", "initiatekeyedentry" -> {
                intent.putExtra("Action", request.action)
                intent.putExtra("URI", "v2/pos")
            }
            "cancel" -> {
                intent.putExtra("Action", request.action)
                intent.putExtra("URI", "v1/pos")
            }
            else -> {
                intent.putExtra("TransportKey", request.transportKey)
                intent.putExtra("URI", "v2/pos")
            }
        }

        // Reset before sending so that a reply from an earlier call cannot end this wait.
        isGeniusResponseAvailable = false
        context.sendBroadcast(intent)
        context.startActivity(postedIntent)

        while (!isGeniusResponseAvailable) {
            // do nothing
        }

        // Requires context to be a MainActivity; keyed entry leaves the Genius app in front, and
        // every other action returns this task to the front.
        if (action != "initiatekeyedentry") {
            context.getSystemService(ActivityManager::class.java)?.moveTaskToFront((context as MainActivity).taskId, 0)
        }

        return geniusResponse
    }

    override fun onResponseReceived(resp: String) {
        // Assigned before the flag is set, so the volatile write publishes this value to the
        // waiting thread.
        geniusResponse = resp
        isGeniusResponseAvailable = true
        Log.d(TAG, resp)
    }
}
