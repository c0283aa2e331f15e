package com.talnerix.apps.erplyposwrappers.config

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Process-wide bus of keyed events (such as "SAVE_GENERAL_SETTING" with its JSON) that screens
 * post and the activity observes through liveData.
 */
@Singleton
class EventBusManually @Inject constructor() {

    data class Event(val key: String, val value: Any?)

    /**
     * Holds only the latest Event; each post replaces the one before it.
     */
    private val events = MutableLiveData<Event?>()

    val liveData: LiveData<Event?>
        get() = events

    /**
     * Delivered at once on the main thread; from other threads it is handed to the main thread.
     */
    fun post(key: String, value: Any) {
        // setValue is allowed only on the main thread; postValue coalesces, so quick background
        // posts can lose all but the last.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            events.value = Event(key, value)
        } else {
            events.postValue(Event(key, value))
        }
    }
}
