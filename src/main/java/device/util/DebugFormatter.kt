/*
 * Renders arbitrary values as readable debug text. valueToString dispatches on the runtime type
 * and recurses through formatCollection and formatMap, so nested arrays, lists and maps come out
 * as bracketed, comma-separated text. reflectFields gathers an object's instance field values into
 * a map that can be fed back through the same formatter.
 */
package device.util

import java.lang.reflect.Modifier

class DebugFormatter {
  companion object {
    fun format(value: Any?): String = valueToString(value)

    /**
     * Strings pass through unchanged and a Byte becomes two upper-case hex digits (10 gives "0A").
     * Primitive and object arrays are turned into lists first, and anything else, null included,
     * uses toString. Any exception while formatting yields "Unknown".
     */
    fun valueToString(value: Any?) : String {
      try {
        return when (value) {
          is String -> value
          is Byte -> "%02X".format(value)
          is Map<*, *> -> formatMap(value)
          else -> {
            formatCollection(when (value) {
              is Array<*> -> value.toList()
              is IntArray -> value.toList()
              is DoubleArray -> value.toList()
              is FloatArray -> value.toList()
              is CharArray -> value.toList()
              is BooleanArray -> value.toList()
              is LongArray -> value.toList()
              is ShortArray -> value.toList()
              is ByteArray -> value.toList()
              is Collection<*> -> value
              else -> return value.toString()
            })
          }
        }
      } catch (ex: java.lang.Exception) {
        return "Unknown"
      }
    }

    fun formatCollection(values: Collection<*>) : String {
      val sb = StringBuilder()

      sb.append("[")

      var i = 0;

      for (item in values) {
        sb.append(valueToString(item))

        // The post-incremented index adds a separator after every item but the last, so [1, 2]
        // prints "[1, 2]" and an empty collection prints "[]".
        if (i++ != values.size - 1) {
          sb.append(", ")
        }
      }

      sb.append("]")

      return sb.toString()
    }

    fun formatMap(map: Map<*,*>) : String {
      val sb = StringBuilder()

      sb.append("[")

      var i = 0;

      for (item in map.entries) {
        sb.append("${valueToString(item.key)} : ${valueToString(item.value)}")

        if (i++ != map.size - 1) {
          sb.append(", ")
        }
      }

      sb.append("]")

      return sb.toString()
    }

    // Collects the values of all non-static fields declared directly on the instance's class.
    fun reflectFields(instance: Any) : Map<String, Any?> {
      val map = mutableMapOf<String, Any?>()
      val fields = instance::class.java.declaredFields
      for (field in fields) {
        if (!Modifier.isStatic(field.modifiers)) {
          field.setAccessible(true)
          map[field.name] = field.get(instance)
        }
      }

      return map
    }
  }
}
