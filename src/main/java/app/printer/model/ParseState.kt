package app.printer.model

/**
 * The parsers name the parse outcome ParseState; it is [PrintResult] (Incomplete, Success, Failure).
 */
typealias ParseState = PrintResult
