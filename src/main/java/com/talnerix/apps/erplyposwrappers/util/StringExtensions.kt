/*
 * String extensions where the receiver is a SharedPreferences file name (save, load), a base64 PNG
 * payload (toBitmap), or a money amount converted between a decimal string and a cent string. Both
 * amount conversions drop the sign through abs.
 */
package com.talnerix.apps.erplyposwrappers.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import java.math.BigDecimal
import java.math.RoundingMode

import kotlin.math.abs

fun String.save(context: Context, value: Map<String, Any?>, clear: Boolean = false) {
    val editor = context.getSharedPreferences(this, Context.MODE_PRIVATE).edit()
    if (clear) {
        editor.clear()
    }
    // Null values and types other than String, Float, Long, Int and Boolean are skipped without
    // error.
    value
        .keys
        .forEach { key ->
            value[key]?.let { val_ ->
                when (val_) {
                    is String -> editor.putString(key, val_)
                    is Float -> editor.putFloat(key, val_)
                    is Long -> editor.putLong(key, val_)
                    is Int -> editor.putInt(key, val_)
                    is Boolean -> editor.putBoolean(key, val_)
                }
            }
        }
    // apply writes asynchronously, and the clear requested above is done before these puts.
    editor.apply()
}

fun String.load(applicationContext: Context): Map<String, Any?> {
    val sharedPreferences = applicationContext.getSharedPreferences(this, Context.MODE_PRIVATE)
    // Entries whose stored value is null are left out of the returned map.
    return sharedPreferences.all.keys.map { key ->
        key to sharedPreferences.all[key]
    }
        .fold(HashMap<String, Any>()) { map, pair ->
            pair.second?.let { map[pair.first] = it }
            map
        }
}

fun String.toBitmap(): Bitmap {
    // The data-URL prefix is removed only when present; flag 0 is Base64.DEFAULT.
    val imageBytes = Base64.decode(removePrefix("data:image/png;base64,"), 0)
    return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
}


/**
 * minorUnit converter
 * Converts decimal Amount into minorUnit in String format. (eg. "12.34" -> "1234")
 */
fun String.toMinorUnits(): String {
    if (this.isBlank()) return "0"
    val normalized = this.replace(',', '.')
    val bigDecimal = normalized.toBigDecimal()
    val multiplied = bigDecimal.multiply(BigDecimal(100))
    // Example: "12.345" becomes 1234.5 and rounds half up to 1235; a non-numeric string throws
    // NumberFormatException, and longValueExact throws if the result exceeds the Long range.
    val rounded = multiplied.setScale(0, RoundingMode.HALF_UP)
    val longValue = rounded.longValueExact()
    return abs(longValue).toString()
}

fun String.toMajorUnits(): String {
    return if(this.isBlank()){
        "0.00"
    } else {
        // Input must be an integer cent string; "-1234" becomes 12.34.
        val bigDecimal = abs(this.toLong()).toBigDecimal()
        val divided = bigDecimal.divide(BigDecimal(100)) // keeps precision
        val rounded = divided.setScale(2, RoundingMode.HALF_UP)
        return rounded.toString()
    }
}
