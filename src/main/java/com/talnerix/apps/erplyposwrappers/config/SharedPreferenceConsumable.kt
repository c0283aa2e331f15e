/*
 * Stores typed settings in an Android SharedPreferences file through Kotlin property delegates. A
 * subclass declares properties with the factory methods, such as `var x by intPref()`. Each
 * factory returns a GenericPrefDelegate tied to the enclosing instance's prefs. Every read and
 * every write then goes straight to that file. Subclasses must also build a JSONObject in getJson.
 */
package com.talnerix.apps.erplyposwrappers.config

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONException
import org.json.JSONObject
import kotlin.reflect.KProperty

abstract class SharedPreferenceConsumable(var context: Context, private val name: String? = null) {
    /**
     * Opened on first property access, not at construction. Reassigning context afterwards has no
     * effect. Without a name, every subclass shares the "wrapper_config" file.
     */
    private val prefs by lazy {
        context.getSharedPreferences(name ?: "wrapper_config", Context.MODE_PRIVATE)
    }

    @Throws(JSONException::class)
    abstract fun getJson(): JSONObject

    fun stringPref(prefKey: String? = null, defaultValue: String = ""): GenericPrefDelegate<String> {
        return GenericPrefDelegate(prefKey, defaultValue, SupportedType.String)
    }

    fun intPref(prefKey: String? = null, defaultValue: Int = 0): GenericPrefDelegate<Int> {
        return GenericPrefDelegate(prefKey, defaultValue, SupportedType.Int)
    }

    fun floatPref(prefKey: String? = null, defaultValue: Float = 0f): GenericPrefDelegate<Float> {
        return GenericPrefDelegate(prefKey, defaultValue, SupportedType.Float)
    }

    fun booleanPref(prefKey: String? = null, defaultValue: Boolean = false): GenericPrefDelegate<Boolean> {
        return GenericPrefDelegate(prefKey, defaultValue, SupportedType.Boolean)
    }

    fun longPref(prefKey: String? = null, defaultValue: Long = 0L): GenericPrefDelegate<Long> {
        return GenericPrefDelegate(prefKey, defaultValue, SupportedType.Long)
    }

    /**
     * Each call builds a fresh empty HashSet as the default.
     */
    fun stringSetPref(prefKey: String? = null, defaultValue: Set<String> = HashSet()): GenericPrefDelegate<Set<String>> {
        return GenericPrefDelegate(prefKey, defaultValue, SupportedType.StringSet)
    }

    /**
     * Being inner, each delegate uses the prefs of the instance that created it. The type argument
     * must match T, or the casts of defaultValue and value throw ClassCastException.
     */
    inner class GenericPrefDelegate<T>(
        prefKey: String? = null,
        private val defaultValue: T,
        val type: SupportedType
    ) : PrefDelegate<T>(prefKey) {

        // The preference key falls back to the delegated property's name.
        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            // A key that already holds a value of another kind makes the SharedPreferences getter
            // throw ClassCastException.
            return when (type) {
                SupportedType.String -> prefs.getString(prefKey ?: property.name, defaultValue as String) as T
                SupportedType.Int -> prefs.getInt(prefKey ?: property.name, defaultValue as Int) as T
                SupportedType.Float -> prefs.getFloat(prefKey ?: property.name, defaultValue as Float) as T
                SupportedType.Boolean -> prefs.getBoolean(prefKey ?: property.name, defaultValue as Boolean) as T
                SupportedType.Long -> prefs.getLong(prefKey ?: property.name, defaultValue as Long) as T
                SupportedType.StringSet -> prefs.getStringSet(prefKey ?: property.name, defaultValue as Set<String>) as T
            }
        }

        /**
         * Each write opens its own editor and calls apply(). This updates memory at once and saves
         * to disk in the background, with no result returned.
         */
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            when (type) {
                SupportedType.String -> prefs.edit().putString(prefKey ?: property.name, value as String).apply()
                SupportedType.Int -> prefs.edit().putInt(prefKey ?: property.name, value as Int).apply()
                SupportedType.Float -> prefs.edit().putFloat(prefKey ?: property.name, value as Float).apply()
                SupportedType.Boolean -> prefs.edit().putBoolean(prefKey ?: property.name, value as Boolean).apply()
                SupportedType.Long -> prefs.edit().putLong(prefKey ?: property.name, value as Long).apply()
                SupportedType.StringSet -> prefs.edit().putStringSet(prefKey ?: property.name, value as Set<String>).apply()
            }
        }
    }

    /**
     * Declares the operator pair Kotlin requires for `by` delegation.
     */
    abstract class PrefDelegate<T>(val prefKey: String?) {
        abstract operator fun getValue(thisRef: Any?, property: KProperty<*>): T
        abstract operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T)
    }

    /**
     * Lists one entry per value kind SharedPreferences can store.
     */
    enum class SupportedType {
        String, Int, Float, Boolean, Long, StringSet
    }
}
