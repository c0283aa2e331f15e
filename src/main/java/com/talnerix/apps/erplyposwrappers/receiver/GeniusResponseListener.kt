/*
 * Single-method callback that GeniusReceiver invokes with each received result string.
 */
package com.talnerix.apps.erplyposwrappers.receiver

fun interface GeniusResponseListener {
    fun onResponseReceived(resp: String)
}
