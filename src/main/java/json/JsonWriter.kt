/*
 * Writes values as indented JSON-like text with a caller-chosen line break and indent string.
 * serialize dispatches by runtime type: strings are quoted, maps go to serializeMap, arrays and
 * collections go to serializeList, and anything else becomes toString(). The block writers call
 * serialize recursively, one element or entry per line, and end with a closing bracket indented by
 * depth.
 */
package json

class JsonWriter(newLineCode: String, indentCode: String) {
    val newLine = newLineCode
    val indent = indentCode

    fun serialize(value: Any?, depth: Int): String {
        return when(value) {
            is String -> "\"${value}\""
            is Map<*, *> -> serializeMap(value as Map<String, Any>, depth)
            is Array<*> -> serializeList(value.toList(), depth)
            is IntArray -> serializeList(value.toList(), depth)
            is DoubleArray -> serializeList(value.toList(), depth)
            is FloatArray -> serializeList(value.toList(), depth)
            is CharArray -> serializeList(value.toList(), depth)
            is BooleanArray -> serializeList(value.toList(), depth)
            is LongArray -> serializeList(value.toList(), depth)
            is ShortArray -> serializeList(value.toList(), depth)
            is ByteArray -> serializeList(value.toList(), depth)
            is Collection<*> -> serializeList(value, depth)
            else -> value.toString()
        }
    }

    fun serializeList(col: Collection<*>, depth: Int): String {
        val ssb = StringBuilder()
        ssb.append("[${newLine}")

        for(i in col.withIndex()) {
            // Nested values are written unindented, then every line is shifted to this level.
            val ls = serialize(i.value, 0).split(newLine)
            for (l in ls.withIndex()) {
                // Elements get depth plus one indents on every line, so a nested block shifts as a
                // whole; with indent two spaces at depth 0, 1 becomes "  1".
                if (depth >= 0) for (j in 0..depth) ssb.append(indent)
                ssb.append(l.value)
                if (l.index != ls.size - 1) ssb.append(newLine)
            }
            if(i.index != col.size - 1) ssb.append(",")
            ssb.append(newLine)
        }
        for(i in 0 until depth) ssb.append(indent)
        ssb.append("]")

        return ssb.toString()
    }

    fun serializeMap(map: Map<String, Any>, depth: Int): String {
        val ssb = StringBuilder()
        ssb.append("{${newLine}")

        for(i in map.entries.withIndex()) {
            val key = i.value.key
            val value = i.value.value
            // Only the entry's first line is indented here; a nested value brings its own indents
            // from depth plus one.
            for(j in 0..depth) ssb.append(indent)
            ssb.append("\"${key}\": ${serialize(value, depth + 1)}")

            if(i.index != map.size -1) ssb.append(",")
            ssb.append(newLine)
        }
        for(i in 0 until depth) ssb.append(indent)
        ssb.append("}")

        return ssb.toString()
    }
}
