/*
 * Returns a key's primitive content as text, or an empty string when the key is absent.
 */
package com.talnerix.apps.erplyposwrappers.util

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

fun JsonObject.optString(key: String): String {
    return this[key]?.jsonPrimitive?.content ?: ""
}
