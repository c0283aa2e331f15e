/*
 * Takes the "result" extra from each received broadcast and passes it to every registered
 * GeniusResponseListener. Writing the value into an observable property is what triggers the
 * notification, so each broadcast reaches all listeners, even when the text repeats.
 */
package com.talnerix.apps.erplyposwrappers.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import kotlin.properties.Delegates

class GeniusReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "GeniusReceiver"
        const val REQUEST_ACTION = "android.intent.action.genius.pos.request"
        const val RESULT_ID = "android.intent.action.genius.pos.result"
    }

    /**
     * Iterated inside the property observer, so listeners must not be added or removed from within
     * onResponseReceived.
     */
    private val listeners = mutableListOf<GeniusResponseListener>()

    /**
     * This function in charge to notify all the listeners about new message from genius app.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action ?: ""
        // A missing "result" extra still notifies listeners, with an empty string.
        geniusResponse = intent!!.getStringExtra("result") ?: ""
        val errorMessage = intent.getStringExtra("description")
        Log.d(TAG, action)
    }

    fun addListener(listener: GeniusResponseListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: GeniusResponseListener) {
        listeners.remove(listener)
    }

    /**
     * The initial empty value does not run the observer; only later assignments do.
     */
    private var geniusResponse: String by Delegates.observable("") { _, _, newValue ->
        for (listener:GeniusResponseListener in listeners) {
            listener.onResponseReceived(newValue)
        }
    }
}
