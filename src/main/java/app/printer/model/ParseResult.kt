/*
 * Pairs a parse state with the consumed byte range, which is (-1, -1) when nothing was consumed.
 */
package app.printer.model

import android.util.Range

data class ParseResult(
    val state: ParseState,
    val range: Range<Int> = Range(-1, -1),
)
