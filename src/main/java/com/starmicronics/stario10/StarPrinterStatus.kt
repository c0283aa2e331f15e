/*
 * Carries printer status flags that only module code can set, with hasError starting as true until
 * it is set otherwise. On every read, the reserved getter logs a warning and then copies each
 * non-static field of detail into a new map, keyed by field name, through reflection.
 */
package com.starmicronics.stario10

import android.util.Log

import java.lang.reflect.Modifier

/**
 * Data class to include printer status.
 */
class StarPrinterStatus {
    var coverOpen = false
        internal set
    var drawerOpenCloseSignal = false
        internal set
    var paperEmpty = false
        internal set
    var paperNearEmpty = false
        internal set
    var hasError = true
        internal set
    internal val detail = StarPrinterStatusDetail()

    val reserved: Map<String, Any?>
        get() {
            Log.w("StarPrinterStatus", "Reserved parameter.")

            val map = mutableMapOf<String, Any?>()
            val obj = detail

            // isAccessible is set so that private fields of detail can be read, and static fields
            // are filtered out so that only per-instance values appear.
            val fields = obj.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }.associateBy({ it.name }, {
                it.isAccessible = true
                it.get(obj)
            })

            map.putAll(fields)

            return map
        }

    override fun toString(): String {
        return "hasError : $hasError, coverOpen : $coverOpen, drawerOpenCloseSignal : $drawerOpenCloseSignal, paperEmpty : $paperEmpty, paperNearEmpty : $paperNearEmpty"
    }
}
