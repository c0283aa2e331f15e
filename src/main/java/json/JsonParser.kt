package json

import java.util.regex.Pattern

class JsonParser(newLineCode: String, indentCode: String) {
    val newLine = newLineCode
    val indent = indentCode

    /**
     * Expects the writer's layout: opening and closing brackets on their own lines and one value
     * per line. Leading indent strings are removed from each line first, so indentation depth is not
     * used.
     */
    fun parseList(str: String): List<Any?> {
        val list = mutableListOf<Any?>()
        val cStr = stripIndent(str.trim()).removePrefix("[${newLine}").removeSuffix("${newLine}]")
        if(cStr == "]") return list
        val objC = extractBlocks(cStr, '[', ']')
        val mapC = extractBlocks(cStr, '{', '}')
        val splits = cStr.split(newLine)
        var objCount = 0
        var mapCount = 0
        var cnt = 0

        while(cnt < splits.size) {
            val current = splits[cnt].trim()
            val block = when {
                current.startsWith("[") -> objC[objCount]
                current.startsWith("{") -> mapC[mapCount]
                else -> null
            }
            if (block != null) {
                // A nested block takes the next extracted block and skips its remaining lines and
                // the blocks inside it. For example, "[\n1,\n2\n]" has four lines, so cnt moves
                // on by three here and by one more below.
                cnt += block.split(newLine).size - 1
                objCount += extractBlocks(block, '[', ']').size
                mapCount += extractBlocks(block, '{', '}').size
            }
            list.add(parseValue(block ?: current))
            cnt++
        }

        return list
    }

    // Collects the bracketed blocks (from an opening to its matching closing character) found in the text.
    fun extractBlocks(str: String, left: Char, right: Char): MutableList<String> {
        var cStr = str
        val list = mutableListOf<String>()

        while(true) {
            var lc = 0
            var rc = 0
            var ignore = 0
            for(line in cStr.split(newLine)) {
                val t = line.trim()
                when {
                    // Only lines ending in the opening character, or in the closing one with an
                    // optional comma, are counted, which is the shape JsonWriter produces.
                    t.endsWith(left) -> lc++
                    t.endsWith(right) || t.endsWith("${right},") -> {
                        // A closing line before any opening one goes into ignore, so the search
                        // for the end below skips its character.
                        if(lc == 0) ignore++
                        else {
                            lc--
                            rc++
                        }
                    }
                }
                // Stops at the line that closes the first outermost block, and rc is then that
                // block's number of closing lines.
                if(lc == 0 && rc != 0) break
            }
            // When no closed block is left, the search ends.
            if(rc == 0) break

            var end = cStr.indexOf(right)
            for (i in 0 until rc + ignore - 1) end = cStr.indexOf(right, end + 1)
            val start = cStr.indexOf(left)

            list.add(cStr.substring(start, end + 1))
            // The next pass starts one character after this block's opening, so blocks nested
            // inside it are found as well.
            cStr = cStr.substring(start + 1, cStr.lastIndex + 1)
        }

        return list
    }

    private fun stripIndent(str: String): String {
        return str.split(newLine).joinToString(newLine) { line ->
            var l = line
            while(indent.isNotEmpty() && l.startsWith(indent)) l = l.substring(indent.length)
            l
        }
    }

    fun parseString(str: String): String {
        // The comma is removed before the closing quote because the writer puts it after the
        // quote. For example, "\"ab\"," gives ab.
        return str.trim().removePrefix("\"").removeSuffix(",").removeSuffix("\"")
    }

    fun parseNumber(str: String): Double {
        return str.trim().removeSuffix(",").toDouble()
    }

    fun parseObject(str: String): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        val cStr = stripIndent(str.trim()).removePrefix("{${newLine}").removeSuffix("${newLine}}")
        val objC = extractBlocks(cStr, '[', ']')
        val mapC = extractBlocks(cStr, '{', '}')
        val splits = cStr.split(newLine)
        var objCount = 0
        var mapCount = 0
        var cnt = 0

        while(cnt < splits.size) {
            val current = splits[cnt].trim()

            // Lines not of the form "key": value, such as closing brackets, are skipped. The value
            // keeps any trailing comma until parseString or parseNumber removes it.
            Pattern.compile("^\"(.+)\" *: *(.+)").matcher(current).apply {
                if(find()) {
                    val key = group(1)
                    val value = group(2)

                    if(key != null && value != null) {
                        val block = when {
                            value.startsWith("[") -> objC[objCount]
                            value.startsWith("{") -> mapC[mapCount]
                            else -> null
                        }
                        if (block != null) {
                            cnt += block.split(newLine).size - 1
                            objCount += extractBlocks(block, '[', ']').size
                            mapCount += extractBlocks(block, '{', '}').size
                        }
                        map[key] = parseValue(block ?: value)
                    }
                }
            }
            cnt++
        }

        return map
    }

    fun parseValue(str: String): Any? {
        return when {
            // Objects are tried before lists and strings; true, false and null as the writer leaves
            // them unquoted, and anything else is read as a number.
            str.startsWith("{") || str.endsWith("}") -> parseObject(str)
            str.startsWith("[") || str.endsWith("]") -> parseList(str)
            str.startsWith("\"") || str.endsWith("\"") -> parseString(str)
            else -> when (str.trim().removeSuffix(",")) {
                "true" -> true
                "false" -> false
                "null" -> null
                else -> parseNumber(str)
            }
        }
    }
}
